/*
 * Handles the /TimePlayed command by choosing one of four inventory views from the first argument
 * and opening it for a viewer. The viewer is the sender when that is a player, but a second
 * argument names another online player who gets the view instead. With no arguments it prints a
 * short help list, coloured with the config's primary and secondary colours.
 */
package dev.fennoro.timeplayed.command;

import dev.fennoro.timeplayed.core.inventory.ActiveUI;
import dev.fennoro.timeplayed.core.inventory.AllUI;
import dev.fennoro.timeplayed.core.inventory.OnlineUI;
import dev.fennoro.timeplayed.core.inventory.PlayerStatsUI;
import dev.fennoro.timeplayed.main.Config;
import dev.fennoro.timeplayed.main.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TimePlayedCommand implements CommandExecutor {

    private Config _config;
    private Permissions _permissions;

    private OnlineUI _onlineUI;
    private ActiveUI _activeUI;
    private AllUI _allUI;
    private PlayerStatsUI _playerStatsUI;

    public TimePlayedCommand(Config config,
                             Permissions permissions,
                             OnlineUI onlineUI,
                             ActiveUI activeUI,
                             AllUI allUI,
                             PlayerStatsUI playerStatsUI) {
        _config = config;
        _permissions = permissions;
        _onlineUI = onlineUI;
        _activeUI = activeUI;
        _allUI = allUI;
        _playerStatsUI = playerStatsUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String command, String[] args) {
        // Senders allowed no command at all are refused, and returning false lets Bukkit fall back
        // to the command's usage text.
        if (!_permissions.atLeastOneCommand(sender)) return false;

        Player player = sender instanceof Player ? (Player) sender : null;
        // A second argument replaces the viewer, and Bukkit.getPlayer yields null when no online
        // player matches, so naming an offline player ends in the usage message instead of a view.
        if (args.length > 1) player = Bukkit.getPlayer(args[1]);

        if (args.length > 0) {
            // Each inner if already has its own else, so every following else binds to the outer
            // keyword check; any first word other than online, o, active or all is taken as the
            // name of the player whose stats are shown.
            if (args[0].equalsIgnoreCase("online") || args[0].equalsIgnoreCase("o"))
                if (player != null) _onlineUI.open(player);
                else sender.sendMessage(_config.primary + "/TimePlayed Online [Player]");
            else if (args[0].equalsIgnoreCase("active"))
                if (player != null) _activeUI.open(player);
                else sender.sendMessage(_config.primary + "/TimePlayed Active [Player]");
            else if (args[0].equalsIgnoreCase("all"))
                if (player != null) _allUI.open(player);
                else sender.sendMessage(_config.primary + "/TimePlayed All [Player]");
            else if (player != null) _playerStatsUI.open(player, Bukkit.getOfflinePlayer(args[0]));
            else sender.sendMessage(_config.primary + "/TimePlayed [Player] [Target]");

            // This is a reference comparison, so the note is sent only when the view was opened
            // for someone other than the sender, such as from the console or for another player.
            if (player != null && player != sender)
                sender.sendMessage(_config.primary + "Opened view for " + _config.secondary + player.getName());

            return true;
        }

        sender.sendMessage(_config.primary + "/TimePlayed Online " + _config.secondary + "View online players");
        sender.sendMessage(_config.primary + "/TimePlayed Active " + _config.secondary + "View active players");
        sender.sendMessage(_config.primary + "/TimePlayed All " + _config.secondary + "View all players");
        sender.sendMessage(_config.primary + "/TimePlayed [Player] " + _config.secondary + "View player stats");

        return true;
    }
}
