// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {

    int getSize();

    void clear();

    void addItem(ItemStack... items);

    List<HumanEntity> getViewers();
}
