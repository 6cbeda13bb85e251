// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryCloseEvent {

    private final HumanEntity _player;

    public InventoryCloseEvent(HumanEntity player) {
        _player = player;
    }

    public HumanEntity getPlayer() {
        return _player;
    }
}
