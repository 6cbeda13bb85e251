/*
 * Per-player playtime record for other code: owner, stored sessions, playtime within a window,
 * totals and averages, and first and last login, each paired with a text form for display.
 */
package dev.fennoro.timeplayed.api;

import java.util.List;
import java.util.UUID;

public interface ITimeData {

    public UUID getOwner();
    public long getTimePlayedWithin(long start, long end);
    public int totalSessions();
    public List<ISession> getSessions();
    public long getTotalPlaytime();
    public String getFriendlyTotalPlaytime();
    public long getAveragePlaytime();
    public String getFriendlyAveragePlaytime();
    public long getFirstLogin();
    public String getFriendlyFirstLogin();
    public long getLastLogin();
    public String getFriendlyLastLogin();
}
