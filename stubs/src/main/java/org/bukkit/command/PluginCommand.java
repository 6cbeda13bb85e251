// Stand-in for the Bukkit API, which no registry serves: a command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {

    private final String _usage;
    private CommandExecutor _executor;

    public PluginCommand(String usage) {
        _usage = usage;
    }

    public String getUsage() {
        return _usage;
    }

    public CommandExecutor getExecutor() {
        return _executor;
    }

    public void setExecutor(CommandExecutor executor) {
        _executor = executor;
    }
}
