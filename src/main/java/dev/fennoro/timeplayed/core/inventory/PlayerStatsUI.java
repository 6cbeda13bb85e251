/*
 * Shows a drill-down of one player's recorded sessions: one icon per year, then per month of a
 * chosen year, then per day of a chosen month. Each icon lists playtime, session count, an average
 * and a breakdown. _uiOpen ties each viewer to the player whose stats they see, and the open
 * methods set it after opening their inventory while onClose clears it. onClick reads a clicked
 * icon's title back into a year, or a year and month, and opens the next level for the same
 * target. Sessions are bucketed by their start time using Date's local-time fields.
 */
package dev.fennoro.timeplayed.core.inventory;

import dev.fennoro.timeplayed.api.ISession;
import dev.fennoro.timeplayed.core.data.TimeData;
import dev.fennoro.timeplayed.core.data.TimeStore;
import dev.fennoro.timeplayed.main.Config;
import dev.fennoro.timeplayed.main.Format;
import dev.fennoro.timeplayed.models.Icon;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerStatsUI implements Listener {

    private Config _config;
    private TimeStore _timeStore;

    /**
     * Maps viewer UUID to target UUID; an entry means the viewer has one of these views open, and
     * onClick relies on it both to cancel clicks and to find the target.
     */
    private HashMap<UUID, UUID> _uiOpen = new HashMap<>();

    public PlayerStatsUI(Config config, TimeStore timeStore) {
        _config = config;
        _timeStore = timeStore;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!_uiOpen.containsKey(event.getWhoClicked().getUniqueId())) {
            return;
        }
        // Cancelled before the item checks, so even clicks on empty slots or other items move
        // nothing.
        event.setCancelled(true);

        ItemStack itemStack = event.getCurrentItem();
        if (itemStack == null) return;
        if (!itemStack.hasItemMeta()) return;
        if (!itemStack.getItemMeta().hasDisplayName()) return;

        // Icon titles are either "<year>" or "<year> <month>"
        String title = ChatColor.stripColor(itemStack.getItemMeta().getDisplayName());
        int month = -1;
        int year;
        if (title.contains(" ")) {
            // A title with a space whose second word is no month name leaves month at -1, and
            // parsing the whole title as a year then fails and returns. A day title "<year>
            // <month> Day <n>" yields its year and month, so it opens that month view.
            month = getMonth(title.split(" ")[1]);
        }
        try {
            year = Integer.parseInt(month == -1 ? title : title.split(" ")[0]);
        } catch (Exception e) {
            return;
        }

        // The cast holds because _uiOpen only gains entries through open methods that take a
        // Player.
        Player player = (Player) event.getWhoClicked();
        OfflinePlayer target = Bukkit.getOfflinePlayer(_uiOpen.get(player.getUniqueId()));

        if (month == -1) {
            open(player, target, year);
        } else {
            open(player, target, year, month);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        _uiOpen.remove(event.getPlayer().getUniqueId());
    }

    public void open(Player player, OfflinePlayer target) {
        TimeData timeData = _timeStore.getTimeData(target.getUniqueId());
        // Date.getYear counts from 1900, so these values and the loop's year keep that form until
        // 1900 is added for display.
        long firstYear = new Date(timeData.getFirstLogin()).getYear();
        long lastYear = new Date(timeData.getLastLogin()).getYear();

        // One slot per calendar year from first to last login, rounded up to whole rows: a span of
        // 12 years gives 18 slots.
        int size = 9;
        while (size < lastYear - firstYear + 1) {
            size += 9;
        }
        Inventory inventory = Bukkit.createInventory(null, size, target.getName());
        player.openInventory(inventory);
        // Stored after openInventory because opening a new view closes the previous one, and that
        // close event removes this viewer's entry.
        _uiOpen.put(player.getUniqueId(), target.getUniqueId());

        for (long year = firstYear; year <= lastYear; year++) {
            int sessions = 0;
            long yearPlaytime = 0;
            HashMap<Integer, Long> monthPlaytime = new HashMap<>();
            // Every year rescans all sessions, each counted under the year and month in which it
            // starts.
            for (ISession session : timeData.getSessions()) {
                Date date = new Date(session.getStart());
                if (date.getYear() == year) {
                    sessions++;
                    yearPlaytime += session.getLength();
                    monthPlaytime.put(date.getMonth(), monthPlaytime.getOrDefault(date.getMonth(), 0l) + session.getLength());
                }
            }

            // Years without any session get no icon, and later icons move up into the free slots.
            if (monthPlaytime.size() == 0) {
                continue;
            }

            List<String> description = new ArrayList<>();
            description.add(_config.primary + (year + 1900));
            description.add(_config.primary + "Playtime: " + _config.secondary + Format.duration(yearPlaytime / 1000));
            description.add(_config.primary + "Sessions: " + _config.secondary + sessions);
            // Averages over months that had play, not all twelve, with milliseconds divided down
            // to seconds: 3 hours over 2 months is 10800000 / 2 / 1000 = 5400 seconds.
            description.add(_config.primary + "Monthly Average: " + _config.secondary + Format.duration(yearPlaytime / monthPlaytime.size() / 1000));
            for (int month : monthPlaytime.keySet()) {
                description.add(_config.primary + getMonth(month) + ": " + _config.secondary + Format.duration(monthPlaytime.get(month) / 1000));
            }

            inventory.addItem(new Icon(target, description.toArray(new String[0])));
        }
    }

    private void open(Player player, OfflinePlayer target, long year) {
        // Date years are counted from 1900
        year -= 1900;
        TimeData timeData = _timeStore.getTimeData(target.getUniqueId());
        // Eighteen slots hold the at most twelve month icons.
        Inventory inventory = Bukkit.createInventory(null, 18, target.getName() + " " + (year + 1900));
        player.openInventory(inventory);
        _uiOpen.put(player.getUniqueId(), target.getUniqueId());

        for (int month = 0; month < 12; month++) {
            int sessions = 0;
            long monthPlaytime = 0;
            HashMap<Integer, Long> dayPlaytime = new HashMap<>();
            for (ISession session : timeData.getSessions()) {
                Date date = new Date(session.getStart());
                if (date.getYear() == year && date.getMonth() == month) {
                    sessions++;
                    monthPlaytime += session.getLength();
                    dayPlaytime.put(Format.getDayOfMonth(date), dayPlaytime.getOrDefault(Format.getDayOfMonth(date), 0l) + session.getLength());
                }
            }

            if (dayPlaytime.size() == 0) {
                continue;
            }

            List<String> description = new ArrayList<>();
            description.add(_config.primary + (year + 1900) + " " + getMonth(month));
            description.add(_config.primary + "Playtime: " + _config.secondary + Format.duration(monthPlaytime / 1000));
            description.add(_config.primary + "Sessions: " + _config.secondary + sessions);
            // Divides by the number of days with play in that month, not by the month's length: 4
            // hours over 2 days gives 7200 seconds.
            description.add(_config.primary + "Daily Average: " + _config.secondary + Format.duration(monthPlaytime / dayPlaytime.size() / 1000));
            for (int day : dayPlaytime.keySet()) {
                description.add(_config.primary + "Day " + day + ": " + _config.secondary + Format.duration(dayPlaytime.get(day) / 1000));
            }

            inventory.addItem(new Icon(target, description.toArray(new String[0])));
        }
    }

    private void open(Player player, OfflinePlayer target, long year, int month) {
        year -= 1900;
        TimeData timeData = _timeStore.getTimeData(target.getUniqueId());
        // Thirty-six slots hold up to 31 day icons.
        Inventory inventory = Bukkit.createInventory(null, 36, target.getName() + " " + (year + 1900) + " " + getMonth(month));
        player.openInventory(inventory);
        _uiOpen.put(player.getUniqueId(), target.getUniqueId());

        // Days 1 to 31, as Format.getDayOfMonth gives them.
        for (int day = 1; day <= 31; day++) {
            long dayPlaytime = 0;
            List<ISession> sessions = new ArrayList<>();
            for (ISession session : timeData.getSessions()) {
                Date date = new Date(session.getStart());
                if (date.getYear() == year && date.getMonth() == month && Format.getDayOfMonth(date) == day) {
                    dayPlaytime += session.getLength();
                    sessions.add(session);
                }
            }

            if (sessions.size() == 0) {
                continue;
            }

            List<String> description = new ArrayList<>();
            description.add(_config.primary + (year + 1900) + " " + getMonth(month) + " Day " + day);
            description.add(_config.primary + "Playtime: " + _config.secondary + Format.duration(dayPlaytime / 1000));
            description.add(_config.primary + "Sessions: " + _config.secondary + sessions.size());
            // Computed as the day's playtime divided by its session count: 2 sessions totalling 1
            // hour give 1800 seconds.
            description.add(_config.primary + "Daily Average: " + _config.secondary + Format.duration(dayPlaytime / sessions.size() / 1000));
            for (ISession session : sessions) {
                // One line per session, giving its start time and then its length, in the order
                // getSessions returns them.
                description.add(_config.primary + Format.time(session.getStart()) + " " + _config.secondary + Format.duration(session.getLength() / 1000));
            }

            inventory.addItem(new Icon(target, description.toArray(new String[0])));
        }
    }

    private String getMonth(int month) {
        // Names come from the default locale with index 0 as the first month, and the reverse
        // lookup below matches against the same names.
        return new DateFormatSymbols().getMonths()[month];
    }

    private int getMonth(String month) {
        // Case-insensitive match against the twelve month names, returning -1 when none matches,
        // which onClick treats as no month.
        for (int i = 0; i < 12; i++) {
            if (getMonth(i).equalsIgnoreCase(month)) {
                return i;
            }
        }
        return -1;
    }
}
