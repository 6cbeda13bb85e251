/*
 * Keeps one shared inventory with a head icon for every player held in the time store, refreshed
 * once a second by a synchronous task the constructor schedules. Each refresh clears the inventory
 * and adds an icon per stored entry with totals, averages, sessions and login times. getInventory
 * first grows the inventory in rows of nine when the stored count outgrows it, reopening current
 * viewers on the new one. Clicks from its viewers are cancelled so no icon can be taken.
 */
package dev.fennoro.timeplayed.core.inventory;

import dev.fennoro.timeplayed.api.ITimeData;
import dev.fennoro.timeplayed.core.data.TimeStore;
import dev.fennoro.timeplayed.main.Config;
import dev.fennoro.timeplayed.main.TimePlayed;
import dev.fennoro.timeplayed.models.Icon;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class AllUI implements Listener {

    private Config _config;
    private TimeStore _timeStore;

    private Inventory _inventory;

    public AllUI(TimePlayed timePlayed, Config config, TimeStore timeStore) {
        _config = config;
        _timeStore = timeStore;

        // Runs update on the server thread every 20 ticks after a first delay of 20 ticks.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(timePlayed, this::update, 20, 20);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Calling getInventory here can itself trigger a rebuild before the viewer check is made.
        if (getInventory().getViewers().contains(event.getWhoClicked())) {
            event.setCancelled(true);
        }
    }

    public void open(Player player) {
        player.openInventory(getInventory());
    }

    private void update() {
        Inventory inventory = getInventory();
        // Once more than 54 players are stored, addItem cannot place every icon and only the first
        // 54 in getAll order are shown.
        inventory.clear();

        for (ITimeData timeData : _timeStore.getAll()) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(timeData.getOwner());
            inventory.addItem(new Icon(player, _config.primary + player.getName(),
                    _config.primary + "Total Playtime: " + _config.secondary + timeData.getFriendlyTotalPlaytime(),
                    _config.primary + "Average Playtime: " + _config.secondary + timeData.getFriendlyAveragePlaytime(),
                    _config.primary + "Total Sessions: " + _config.secondary + timeData.totalSessions(),
                    _config.primary + "First Login: " + _config.secondary + timeData.getFriendlyFirstLogin(),
                    _config.primary + "Last Login: " + _config.secondary + timeData.getFriendlyLastLogin()));
        }
    }

    private Inventory getInventory() {
        int all = _timeStore.getAll().size();
        // Rebuilt only when there are more stored players than slots, up to 54. It never shrinks.
        if (_inventory == null || _inventory.getSize() < Math.min(all, 54)) {
            // Viewers are copied before replacing the inventory so they can be reopened on the new
            // one, as reopening takes each off the live list.
            List<HumanEntity> viewers = _inventory == null ? new ArrayList<>() : new ArrayList<>(_inventory.getViewers());

            // Picks the smallest multiple of nine not below the stored count, at most 54: 10
            // stored gives 18, and 100 stored stops at 54.
            int size = 9;
            while (size < all) {
                size += 9;
                if (size >= 54) {
                    break;
                }
            }

            _inventory = Bukkit.createInventory(null, size, "All Players");

            for (HumanEntity viewer : viewers) {
                viewer.openInventory(_inventory);
            }
        }
        return _inventory;
    }
}
