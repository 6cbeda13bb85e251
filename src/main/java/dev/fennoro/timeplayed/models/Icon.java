package dev.fennoro.timeplayed.models;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The head of a player. The first line is its display name, which PlayerStatsUI reads back on a
 * click, and the others are its lore.
 */
public class Icon extends ItemStack {

    public Icon(OfflinePlayer player, String... lines) {
        super(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) getItemMeta();
        meta.setOwningPlayer(player);
        meta.setDisplayName(lines[0]);
        meta.setLore(Arrays.asList(lines).subList(1, lines.length));
        setItemMeta(meta);
    }
}
