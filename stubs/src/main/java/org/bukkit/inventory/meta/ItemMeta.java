// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private String _displayName;
    private List<String> _lore;

    public boolean hasDisplayName() {
        return _displayName != null;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public List<String> getLore() {
        return _lore;
    }

    /**
     * Keeps the given list, where Bukkit copies the lore.
     */
    public void setLore(List<String> lore) {
        _lore = lore;
    }
}
