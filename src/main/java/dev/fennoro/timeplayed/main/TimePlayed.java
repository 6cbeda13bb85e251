package dev.fennoro.timeplayed.main;

import dev.fennoro.timeplayed.api.TimePlayedAPI;
import dev.fennoro.timeplayed.command.TimePlayedCommand;
import dev.fennoro.timeplayed.core.JoinQuitListener;
import dev.fennoro.timeplayed.core.MoveListener;
import dev.fennoro.timeplayed.core.data.TimeStore;
import dev.fennoro.timeplayed.core.inventory.ActiveUI;
import dev.fennoro.timeplayed.core.inventory.AllUI;
import dev.fennoro.timeplayed.core.inventory.OnlineUI;
import dev.fennoro.timeplayed.core.inventory.PlayerStatsUI;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server enables. It builds every part once and hands each the objects it uses.
 */
public class TimePlayed extends JavaPlugin {

    // Static so that other plug-ins reach it through getAPI.
    private static TimeStore _timeStore;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        Config config = new Config(this);
        Permissions permissions = new Permissions();
        _timeStore = new TimeStore(this, config);

        OnlineUI onlineUI = new OnlineUI(this, config, _timeStore);
        ActiveUI activeUI = new ActiveUI(this, config, _timeStore);
        AllUI allUI = new AllUI(this, config, _timeStore);
        PlayerStatsUI playerStatsUI = new PlayerStatsUI(config, _timeStore);

        for (Listener listener : new Listener[] {new JoinQuitListener(_timeStore), new MoveListener(_timeStore),
                onlineUI, activeUI, allUI, playerStatsUI})
            Bukkit.getPluginManager().registerEvents(listener, this);

        getCommand("timeplayed").setExecutor(new TimePlayedCommand(config, permissions, onlineUI, activeUI, allUI, playerStatsUI));
    }

    @Override
    public void onDisable() {
        // Writes each open session, so a reload can resume it for players still online.
        _timeStore.save();
    }

    public static TimePlayedAPI getAPI() {
        return _timeStore;
    }
}
