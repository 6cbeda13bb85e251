// Stand-in for the Bukkit API, which no registry serves: values under dotted paths of nested maps.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A class over a map here, where Bukkit has an interface.
 */
public class ConfigurationSection {

    protected final Map<String, Object> _map;

    public ConfigurationSection(Map<String, Object> map) {
        _map = map;
    }

    public Object get(String path) {
        Object value = _map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * A null value removes the path.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = _map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * A missing or non-number value gives 0 here, while Bukkit first falls back on a default set
     * for the path.
     */
    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0L;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map map ? new ConfigurationSection(map) : null;
    }

    /**
     * The keys of this section; deep ones are not listed, as the plug-in asks for none.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(_map.keySet());
    }
}
