// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {

    private final Material _type;
    private ItemMeta _meta;

    public ItemStack(Material type) {
        _type = type;
    }

    public boolean hasItemMeta() {
        return _meta != null;
    }

    public ItemMeta getItemMeta() {
        // A head's meta is a SkullMeta, as a server makes it for that material.
        if (_meta != null) return _meta;
        return _type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) {
        _meta = meta;
    }
}
