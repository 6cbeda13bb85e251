// Stand-in for the Bukkit API, which no registry serves.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface HumanEntity extends CommandSender {

    UUID getUniqueId();

    void openInventory(Inventory inventory);
}
