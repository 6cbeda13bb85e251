/*
 * Owns one TimeData per player UUID and serves the public API from them. It also detects idle
 * players: notAFK, called from elsewhere, marks a player as having moved, and a repeating task
 * marks anyone who has not moved since its last run as AFK and ends their session. TimeData checks
 * isAFK before starting a new session, so the two sets and the task together decide when playtime
 * counts.
 */
package dev.fennoro.timeplayed.core.data;

import dev.fennoro.timeplayed.api.ITimeData;
import dev.fennoro.timeplayed.api.TimePlayedAPI;
import dev.fennoro.timeplayed.main.Config;
import dev.fennoro.timeplayed.main.TimePlayed;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TimeStore implements TimePlayedAPI {

    private TimePlayed _timePlayed;
    private Config _config;

    private HashMap<UUID, TimeData> _timedata = new HashMap<>();
    private HashSet<UUID> _movedRecently = new HashSet<>();
    private HashSet<UUID> _afk = new HashSet<>();

    private boolean loadedTimeDataObjects = false;

    public TimeStore(TimePlayed timePlayed, Config config) {
        _timePlayed = timePlayed;
        _config = config;

        for (Player player : Bukkit.getOnlinePlayers())
            getTimeData(player.getUniqueId()).continueWithLastSession();

        // Bukkit runs 20 ticks a second, so 20 * 60 * 5 ticks is five minutes, used for both the
        // first delay and the period.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(timePlayed, this::task, 20 * 60 * 5L , 20 * 60 * 5L);
    }

    private void task() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A move since the last run clears the flag and spares the player this round; the next
            // run checks them afresh.
            if (_movedRecently.contains(player.getUniqueId())) {
                _movedRecently.remove(player.getUniqueId());
                continue;
            }
            // Only players not yet AFK are marked, so the broadcast and the session end happen
            // once per idle spell.
            if (!isAFK(player)) {
                _afk.add(player.getUniqueId());
                getTimeData(player.getUniqueId()).getActiveSession().end();
                Bukkit.broadcastMessage(ChatColor.GRAY + player.getName() + " is now AFK.");
            }
        }
    }

    public void save() {
        for (TimeData timeData : _timedata.values())
            timeData.save();
    }

    private void loadTimeDataObjects() {
        // The directory scan runs only once; records created later are added through getTimeData.
        if (loadedTimeDataObjects) return;
        loadedTimeDataObjects = true;

        File data = new File(_timePlayed.getDataFolder().getPath() + "/data");
        if (!data.exists()) return;

        for (String timeDataFile : data.list()) {
            // A data file name is a 36-character UUID plus ".yml", 40 characters in all; other
            // names are skipped, and the UUID is cut from the front.
            if (timeDataFile.length() == 40) {
                UUID uuid = UUID.fromString(timeDataFile.substring(0, 36));
                _timedata.putIfAbsent(uuid, new TimeData(_timePlayed, _config, this, uuid));
            }
        }
    }

    public void notAFK(Player player) {
        _movedRecently.add(player.getUniqueId());
        // The broadcast goes out only if the player was actually marked AFK, since remove reports
        // whether it changed the set.
        if (_afk.remove(player.getUniqueId()))
            Bukkit.broadcastMessage(ChatColor.GRAY + player.getName() + " is no longer AFK.");
    }

    @Override
    public TimeData getTimeData(UUID owner) {
        // This keeps one shared instance per UUID, so every caller sees the same running session.
        _timedata.putIfAbsent(owner, new TimeData(_timePlayed, _config, this, owner));
        return _timedata.get(owner);
    }

    @Override
    public List<ITimeData> getActive() {
        return getActive(false);
    }

    @Override
    public List<ITimeData> getActive(boolean orderByPlaytimeWithinTimeframe) {
        loadTimeDataObjects();

        // activeTimeframe is counted back from now in milliseconds; a player is active if their
        // total playtime exceeds activeMinimumTime and their last login falls after that point.
        Date previousDate = new Date(System.currentTimeMillis() - _config.activeTimeframe);
        List<ITimeData> timeDatas = new ArrayList<>();
        for (TimeData timeData : _timedata.values())
            if (timeData.getTotalPlaytime() > _config.activeMinimumTime &&
                    new Date(timeData.getLastLogin()).after(previousDate))
                timeDatas.add(timeData);

        if (!orderByPlaytimeWithinTimeframe) return timeDatas;

        List<ITimeData> orderedTimeDatas = new ArrayList<>();
        // This is a selection sort: each pass moves the entry with the most playtime in the window
        // to the result, giving descending order, and with a strict greater-than, ties keep their
        // earlier order.
        while (timeDatas.size() > 0) {
            ITimeData top = null;
            for (ITimeData timeData : timeDatas)
                if (top == null || timeData.getTimePlayedWithin(previousDate.getTime(), System.currentTimeMillis()) >
                        top.getTimePlayedWithin(previousDate.getTime(), System.currentTimeMillis()))
                    top = timeData;

            timeDatas.remove(top);
            orderedTimeDatas.add(top);
        }
        return orderedTimeDatas;
    }

    @Override
    public List<ITimeData> getAll() {
        loadTimeDataObjects();
        // This returns a copy, so callers can change the list without touching the map.
        return new ArrayList<>(_timedata.values());
    }

    @Override
    public boolean isAFK(OfflinePlayer player) {
        return _afk.contains(player.getUniqueId());
    }

    public boolean hasMovedRecently(Player player) {
        return _movedRecently.contains(player.getUniqueId());
    }
}
