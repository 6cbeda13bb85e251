// Stand-in for the Bukkit API, which no registry serves: each call hands on to the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInInventory;
import standin.StandInServer;

public final class Bukkit {

    public static Player getPlayer(String name) {
        return StandInServer.server.getPlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : StandInServer.server.player(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.server.player(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return StandInServer.server.getOnlinePlayers();
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.server;
    }

    public static PluginManager getPluginManager() {
        return StandInServer.server;
    }

    public static CommandSender getConsoleSender() {
        return StandInServer.server;
    }

    public static void broadcastMessage(String message) {
        StandInServer.server.broadcastMessage(message);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored here, unlike Bukkit, where the inventory keeps it as its holder.
        return new StandInInventory(size, title);
    }
}
