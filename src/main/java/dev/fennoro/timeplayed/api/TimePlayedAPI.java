/*
 * Entry point for looking up a player's playtime record, listing active or all records, and
 * checking whether a player is AFK.
 */
package dev.fennoro.timeplayed.api;

import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public interface TimePlayedAPI {

    public ITimeData getTimeData(UUID owner);
    public List<ITimeData> getActive();
    public List<ITimeData> getActive(boolean orderByPlaytimeWithinTimeframe);
    public List<ITimeData> getAll();
    public boolean isAFK(OfflinePlayer player);
}
