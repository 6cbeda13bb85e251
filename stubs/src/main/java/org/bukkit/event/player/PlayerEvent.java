// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {

    private final Player _player;

    protected PlayerEvent(Player player) {
        _player = player;
    }

    public Player getPlayer() {
        return _player;
    }
}
