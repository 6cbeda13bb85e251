// Stand-in for the Bukkit API, which no registry serves: a head shows its owning player's skin.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private OfflinePlayer _owningPlayer;

    public void setOwningPlayer(OfflinePlayer owningPlayer) {
        _owningPlayer = owningPlayer;
    }
}
