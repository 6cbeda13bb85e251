// Stand-in for the Bukkit API, which no registry serves: the one material the plug-in makes.
package org.bukkit;

public enum Material {
    PLAYER_HEAD
}
