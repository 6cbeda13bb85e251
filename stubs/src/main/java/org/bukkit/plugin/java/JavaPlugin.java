// Stand-in for the Bukkit API, which no registry serves: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {

    private File _dataFolder;
    private YamlConfiguration _config;

    /**
     * The stand-in server calls this before onEnable, as a server's class loader sets a plug-in up.
     */
    public final void init(File dataFolder) {
        _dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public File getDataFolder() {
        return _dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return StandInServer.server.getCommand(name);
    }

    public YamlConfiguration getConfig() {
        if (_config == null) _config = YamlConfiguration.loadConfiguration(new File(_dataFolder, "config.yml"));
        return _config;
    }

    /**
     * Copies the config.yml inside the plug-in to its data folder, unless one is there already.
     */
    public void saveDefaultConfig() {
        File file = new File(_dataFolder, "config.yml");
        if (file.exists()) return;
        _dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
