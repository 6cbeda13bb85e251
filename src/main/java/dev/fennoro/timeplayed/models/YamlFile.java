package dev.fennoro.timeplayed.models;

import dev.fennoro.timeplayed.main.TimePlayed;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file under the plug-in's data folder. Nothing touches the disk until the data is first
 * used, since a TimeData, and with it one of these, is built on every lookup.
 */
public class YamlFile {

    private File _file;
    private YamlConfiguration _data;

    public YamlFile(TimePlayed timePlayed, String path) {
        _file = new File(timePlayed.getDataFolder(), path);
    }

    public YamlConfiguration getData() {
        // Empty while there is no file.
        if (_data == null) _data = YamlConfiguration.loadConfiguration(_file);
        return _data;
    }

    public void save() {
        _file.getParentFile().mkdirs();
        try {
            getData().save(_file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
