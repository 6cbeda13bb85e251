/*
 * Read-only view of one play session as start and end timestamps, with its length.
 */
package dev.fennoro.timeplayed.api;

public interface ISession {

    public boolean contains(long timestamp);
    public long getStart();
    public long getEnd();
    public boolean hasEnd();
    public long getLength();
    public String getFriendlyLength();
}
