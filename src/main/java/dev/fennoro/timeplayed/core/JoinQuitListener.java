/*
 * Keeps a player's running session in step with joining and leaving: a join fetches the active
 * session, which starts one if needed, and a quit ends it.
 */
package dev.fennoro.timeplayed.core;

import dev.fennoro.timeplayed.core.data.TimeData;
import dev.fennoro.timeplayed.core.data.TimeStore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinQuitListener implements Listener {

    private TimeStore _timeStore;

    public JoinQuitListener(TimeStore timeStore) {
        _timeStore = timeStore;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        TimeData timeData = _timeStore.getTimeData(event.getPlayer().getUniqueId());
        // This is called only for its side effect: with the player online, a missing session is
        // created unless they are marked AFK.
        timeData.getActiveSession();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        TimeData timeData = _timeStore.getTimeData(event.getPlayer().getUniqueId());
        // This only sets the end time; the session is written to disk on the next getActiveSession
        // call, which sees that it has ended.
        timeData.getActiveSession().end();
    }
}
