package dev.fennoro.timeplayed.main;

import org.bukkit.ChatColor;

/**
 * The settings of config.yml, read once when the plug-in is enabled.
 */
public class Config {

    // Colour codes as text, named by ChatColor in the file, since the views add numbers to them.
    public final String primary;
    public final String secondary;
    public final boolean debug;
    // In milliseconds, as TimeStore.getActive compares them with timestamps and playtime. The file
    // gives the timeframe in days and the minimum time in minutes.
    public final long activeTimeframe;
    public final long activeMinimumTime;

    public Config(TimePlayed timePlayed) {
        primary = ChatColor.valueOf(timePlayed.getConfig().getString("primary")).toString();
        secondary = ChatColor.valueOf(timePlayed.getConfig().getString("secondary")).toString();
        debug = timePlayed.getConfig().getBoolean("debug");
        activeTimeframe = timePlayed.getConfig().getLong("active-timeframe") * 24 * 60 * 60 * 1000;
        activeMinimumTime = timePlayed.getConfig().getLong("active-minimum-time") * 60 * 1000;
    }
}
