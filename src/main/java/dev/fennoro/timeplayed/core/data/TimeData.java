/*
 * Tracks one player's playtime, backed by a YAML file named after their UUID under data/. The
 * running session lives in memory; when it ends, getActiveSession writes it to the file once and
 * replaces it, and continueWithLastSession resumes a session left open in the file. Ended sessions
 * are read from the file lazily into a list on first use and then kept in step with each ended
 * session saved afterwards. The statistics combine that list with the running session, and several
 * getters call getActiveSession, so just reading stats can start, save or replace the active
 * session.
 */
package dev.fennoro.timeplayed.core.data;

import dev.fennoro.timeplayed.api.ISession;
import dev.fennoro.timeplayed.api.ITimeData;
import dev.fennoro.timeplayed.main.Config;
import dev.fennoro.timeplayed.main.Format;
import dev.fennoro.timeplayed.main.TimePlayed;
import dev.fennoro.timeplayed.models.YamlFile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

public class TimeData implements ITimeData {

    private Config _config;
    private TimeStore _timeStore;

    private YamlFile _yamlFile;

    private UUID _owner;
    private Session _activeSession;
    private List<ISession> _sessions = null;

    public TimeData(TimePlayed timePlayed, Config config, TimeStore timeStore, UUID owner) {
        _config = config;
        _timeStore = timeStore;

        _yamlFile = new YamlFile(timePlayed, "data/" + owner.toString() + ".yml");

        _owner = owner;
    }

    public void save() {
        // Writes the running session, which may still be open and is then stored with an end of 0,
        // so continueWithLastSession can pick it up later.
        if (_activeSession == null) return;

        save(_activeSession);
    }

    private void save(Session session) {
        // Each write gets a fresh random key and Latest points at it, so the last write is the one
        // continueWithLastSession resumes.
        String id = UUID.randomUUID().toString();
        _yamlFile.getData().set("Latest", id);
        _yamlFile.getData().set("Sessions." + id + ".Start", session.getStart());
        _yamlFile.getData().set("Sessions." + id + ".End", session.getEnd());
        _yamlFile.save();

        // When the sessions are not loaded yet, they are read from the file later on. Only an ended
        // session joins them, as loadSessions leaves out open ones.
        if (_sessions != null && session.hasEnd()) _sessions.add(session);
    }

    public void continueWithLastSession() {
        // This is skipped while a session is already running, so that session is never
        // overwritten.
        if (_activeSession != null) return;

        if (!_yamlFile.getData().contains("Latest")) return;

        String id = _yamlFile.getData().getString("Latest");
        // Only the start is kept; the end is reset to 0 so the session counts as open again and
        // runs on up to now.
        _activeSession = new Session(
                _yamlFile.getData().getLong("Sessions." + id + ".Start"),
                0L
        );

        // The entry is removed from the file so the resumed session is not also loaded as a stored
        // one; it is written anew when it ends or is saved.
        _yamlFile.getData().set("Latest", null);
        _yamlFile.getData().set("Sessions." + id, null);
        _yamlFile.save();
    }

    @Override
    public UUID getOwner() {
        return _owner;
    }

    public Session getActiveSession() {
        // While AFK, an empty throwaway session is returned instead of starting a new one
        if (_activeSession == null && Bukkit.getOfflinePlayer(_owner).isOnline())
            if (_timeStore.isAFK(Bukkit.getOfflinePlayer(_owner)))
                return new Session(System.currentTimeMillis(), System.currentTimeMillis());
            else _activeSession = new Session();
        // The saved flag keeps one ended session from being written to the file twice.
        if (_activeSession != null && _activeSession.hasEnd()) {
            if (!_activeSession.hasSaved()) {
                save(_activeSession);
                _activeSession.save(true);
            }
            // A player who is online gets a fresh session. If they are AFK, the recursive call
            // returns a throwaway, because _activeSession is null by then. A player who is offline
            // gets null, so the written session is not counted a second time.
            if (Bukkit.getOfflinePlayer(_owner).isOnline())
                if (_timeStore.isAFK(Bukkit.getOfflinePlayer(_owner))) {
                    _activeSession = null;
                    return getActiveSession();
                } else _activeSession = new Session();
            else _activeSession = null;
        }
        return _activeSession;
    }

    private void loadSessions() {
        // This runs once; afterwards the list grows through save instead of being reread.
        if (_sessions != null) return;

        _sessions = new ArrayList<>();

        if (_config.debug) Bukkit.getConsoleSender().sendMessage("Loading TimeData for: " + getOwner().toString());
        if (!_yamlFile.getData().contains("Sessions")) return;
        for (String id : _yamlFile.getData().getConfigurationSection("Sessions").getKeys(false)) {
            Session session = new Session(
                    _yamlFile.getData().getLong("Sessions." + id + ".Start"),
                    _yamlFile.getData().getLong("Sessions." + id + ".End")
            );
            // An end of 0 marks a session that was still open when written, which
            // continueWithLastSession resumes instead.
            if (session.getEnd() == 0L) {
                if (_config.debug)
                    Bukkit.getConsoleSender().sendMessage("Session " + id + " has no end time! Excluding from session list.");
                continue;
            }
            if (_config.debug)
                Bukkit.getConsoleSender().sendMessage(id + ": " + Format.date(session.getStart()) +
                        " -> " + Format.date(session.getEnd()) + " = " + Format.duration(session.getLength() / 1000));
            _sessions.add(session);
        }
    }

    @Override
    public long getTimePlayedWithin(long start, long end) {
        // Wrapping the window in a Session lets its contains test whether a stored session's start
        // or end falls inside it.
        Session timeframe = new Session(start, end);

        long timeplayed = 0L;

        // Only the part of each session inside the window counts; the active one runs up to now.
        if (getActiveSession() != null)
            timeplayed = Math.max(0L, Math.min(end, System.currentTimeMillis()) - Math.max(start, getActiveSession().getStart()));

        for (ISession session : getSessions())
            if (timeframe.contains(session.getStart()) || timeframe.contains(session.getEnd()) || session.contains(start))
                timeplayed += Math.min(end, session.getEnd()) - Math.max(start, session.getStart());

        return timeplayed;
    }

    @Override
    public int totalSessions() {
        if (_sessions == null) loadSessions();
        // An online player's running session is counted as one more on top of those stored.
        return _sessions.size() + (Bukkit.getOfflinePlayer(getOwner()).isOnline() ? 1 : 0);
    }

    @Override
    public List<ISession> getSessions() {
        if (_sessions == null) loadSessions();
        return _sessions;
    }

    @Override
    public long getTotalPlaytime() {
        long totalPlaytime = 0L;

        if (getActiveSession() != null)
            totalPlaytime += getActiveSession().getLength();

        for (ISession session : getSessions())
            totalPlaytime += session.getLength();

        return totalPlaytime;
    }

    @Override
    public String getFriendlyTotalPlaytime() {
        return Format.duration(getTotalPlaytime() / 1000);
    }

    @Override
    public long getAveragePlaytime() {
        // This guards the division; for example, 3,600,000 ms over 4 sessions gives 900,000 ms.
        return totalSessions() == 0 ? 0 : getTotalPlaytime() / totalSessions();
    }

    @Override
    public String getFriendlyAveragePlaytime() {
        return Format.duration(getAveragePlaytime() / 1000);
    }

    @Override
    public long getFirstLogin() {
        if (getSessions().size() == 0) {
            if (getActiveSession() == null) return System.currentTimeMillis();
            return getActiveSession().getStart();
        }
        // The first entry is taken as the earliest, relying on the list keeping file order with
        // later saves appended.
        return getSessions().get(0).getStart();
    }

    @Override
    public String getFriendlyFirstLogin() {
        return Format.date(getFirstLogin());
    }

    @Override
    public long getLastLogin() {
        ISession session = getActiveSession();
        // With nothing recorded, this returns the current time, as getFirstLogin does.
        if (session == null && getSessions().size() == 0) return System.currentTimeMillis();
        if (session == null)
            session = getSessions().get(_sessions.size() - 1);
        return session.getStart();
    }

    @Override
    public String getFriendlyLastLogin() {
        return Format.date(getLastLogin());
    }
}
