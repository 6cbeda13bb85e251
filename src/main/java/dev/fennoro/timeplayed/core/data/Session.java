/*
 * Holds one play session as start and end times in milliseconds, where an end of zero means it is
 * still running, so contains and getLength treat it as open up to now. The saved flag only records
 * whether TimeData has already written the session to its file.
 */
package dev.fennoro.timeplayed.core.data;

import dev.fennoro.timeplayed.api.ISession;
import dev.fennoro.timeplayed.main.Format;

public class Session implements ISession {

    private long _start;
    private long _end;

    private boolean _saved = false;

    public Session() {
        _start = System.currentTimeMillis();
        _end = 0L;
    }

    public Session(long start, long end) {
        _start = start;
        _end = end;
    }

    public void end() {
        // Ending is one-shot: a second call keeps the first end time.
        if (_end != 0L) return;
        _end = System.currentTimeMillis();
    }

    public void save(boolean markAsSaved) {
        _saved = markAsSaved;
    }

    public boolean hasSaved() {
        return _saved;
    }

    @Override
    public boolean contains(long timestamp) {
        if (!hasEnd()) return getStart() <= timestamp;
        return getStart() <= timestamp && timestamp <= getEnd();
    }

    @Override
    public long getStart() {
        return _start;
    }

    @Override
    public long getEnd() {
        return _end;
    }

    @Override
    public boolean hasEnd() {
        return _end != 0L;
    }

    @Override
    public long getLength() {
        if (_end == 0L) return System.currentTimeMillis() - _start;
        return _end - _start;
    }

    @Override
    public String getFriendlyLength() {
        // The length is in milliseconds, so it is cut to whole seconds first; for example, 90500
        // ms gives 90.
        return Format.duration(getLength() / 1000);
    }
}
