// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

    private final HumanEntity _whoClicked;
    private final ItemStack _currentItem;
    /**
     * Only a flag here; on a server a cancelled click leaves the item in its slot.
     */
    private boolean _cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, ItemStack currentItem) {
        _whoClicked = whoClicked;
        _currentItem = currentItem;
    }

    public HumanEntity getWhoClicked() {
        return _whoClicked;
    }

    public ItemStack getCurrentItem() {
        return _currentItem;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    public void setCancelled(boolean cancelled) {
        _cancelled = cancelled;
    }
}
