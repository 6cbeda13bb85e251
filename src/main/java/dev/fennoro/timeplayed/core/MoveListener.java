package dev.fennoro.timeplayed.core;

import dev.fennoro.timeplayed.core.data.TimeStore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Marks a player as not AFK when they move.
 */
public class MoveListener implements Listener {

    private TimeStore _timeStore;

    public MoveListener(TimeStore timeStore) {
        _timeStore = timeStore;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Moves come many times a second; one mark per AFK pass is enough.
        if (!_timeStore.hasMovedRecently(event.getPlayer())) _timeStore.notAFK(event.getPlayer());
    }
}
