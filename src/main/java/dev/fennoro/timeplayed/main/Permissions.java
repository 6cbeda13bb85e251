package dev.fennoro.timeplayed.main;

import org.bukkit.command.CommandSender;

/**
 * One permission node per subcommand of /timeplayed, as plugin.yml declares them.
 */
public class Permissions {

    private static final String[] COMMANDS = {"timeplayed.online", "timeplayed.active", "timeplayed.all", "timeplayed.player"};

    public boolean atLeastOneCommand(CommandSender sender) {
        for (String command : COMMANDS)
            if (sender.hasPermission(command)) return true;
        return false;
    }
}
