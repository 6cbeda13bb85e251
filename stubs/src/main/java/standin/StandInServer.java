// Stand-in for a Bukkit server, which can't be had here: it loads plugins/*.jar (and a plugin.yml on
// the class path), keeps the players, fires events, runs commands and ticks, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server is also the console sender, the plugin manager and the scheduler. Reload and stop
 * drop every plug-in's tasks, listeners and commands at once, so none is kept per plug-in.
 */
public class StandInServer implements CommandSender, PluginManager, BukkitScheduler {

    public static StandInServer server;

    private final File _folder;
    private final PrintStream _out;
    // Names of the players who ever joined, kept in the server folder.
    private final File _namesFile;
    private final Set<String> _names = new LinkedHashSet<>();
    private final Map<UUID, StandInPlayer> _players = new HashMap<>();
    final List<StandInPlayer> _online = new ArrayList<>();

    private final List<JavaPlugin> _plugins = new ArrayList<>();
    private final List<Handler> _handlers = new ArrayList<>();
    private final Map<String, PluginCommand> _commands = new HashMap<>();
    private final List<Task> _tasks = new ArrayList<>();
    private long _tick = 0;

    private record Handler(Listener listener, Method method) {
    }

    private static class Task {
        Runnable _runnable;
        long _period;
        long _next;
    }

    public StandInServer(File folder, PrintStream out) throws IOException {
        server = this;
        _folder = folder;
        _out = out;
        _namesFile = new File(folder, "players.txt");
        if (_namesFile.exists()) _names.addAll(Files.readAllLines(_namesFile.toPath()));
        for (String name : _names) player(name);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
            server.run(line == null ? "stop" : line);
        } while (line != null && !line.trim().equals("stop"));
    }

    /**
     * Runs one console line; what fails is printed and the server goes on.
     */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    callEvent(new PlayerQuitEvent(player));
                    player.closeInventory();
                    _online.remove(player);
                }
                case "move" -> callEvent(new PlayerMoveEvent(online(words[1])));
                case "op" -> player(words[1])._op = true;
                case "as" -> dispatch(online(words[1]), line.substring(line.indexOf('/') + 1));
                case "click" -> {
                    StandInPlayer player = online(words[1]);
                    ItemStack item = player._open == null ? null : player._open._items[Integer.parseInt(words[2])];
                    InventoryClickEvent event = new InventoryClickEvent(player, item);
                    callEvent(event);
                    print(event.isCancelled() ? "click cancelled" : "click not cancelled");
                }
                case "close" -> online(words[1]).closeInventory();
                case "view" -> view(online(words[1]));
                case "tick" -> tick(Long.parseLong(words[1]));
                case "wait" -> {
                    for (long i = 0; i < 20 * Long.parseLong(words[1]); i++) {
                        Thread.sleep(50);
                        tick(1);
                    }
                }
                case "reload" -> {
                    disable();
                    enable();
                }
                case "stop" -> disable();
                default -> {
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + line);
                    dispatch(this, line.trim().substring(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace(_out);
        }
    }

    void print(String text) {
        _out.println(ChatColor.stripColor(text));
    }

    /**
     * Loads the plugin.yml on the class path, if any, then each jar in plugins/, and enables them.
     */
    public void enable() throws IOException {
        ClassLoader own = getClass().getClassLoader();
        if (own.getResource("plugin.yml") != null) enable(own.getResource("plugin.yml"), own);
        File[] jars = new File(_folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars)
            enable(new URL("jar:" + jar.toURI() + "!/plugin.yml"), new URLClassLoader(new URL[] {jar.toURI().toURL()}, own));
    }

    @SuppressWarnings("unchecked")
    private void enable(URL descriptionFile, ClassLoader loader) {
        try (InputStream in = descriptionFile.openStream()) {
            Map<String, Object> description = new Yaml().load(in);
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
            commands.forEach((name, command) -> {
                PluginCommand pluginCommand = new PluginCommand((String) command.getOrDefault("usage", "/<command>"));
                _commands.put(name, pluginCommand);
                for (Object alias : (List<Object>) command.getOrDefault("aliases", List.of())) _commands.put(alias.toString(), pluginCommand);
            });
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
            plugin.init(new File(_folder, "plugins/" + description.get("name")));
            _plugins.add(plugin);
            print("Enabling " + description.get("name") + " v" + description.get("version"));
            plugin.onEnable();
        } catch (Exception e) {
            e.printStackTrace(_out);
        }
    }

    public void disable() {
        for (JavaPlugin plugin : _plugins) {
            try {
                plugin.onDisable();
            } catch (Exception e) {
                e.printStackTrace(_out);
            }
        }
        _plugins.clear();
        _handlers.clear();
        _commands.clear();
        _tasks.clear();
    }

    public PluginCommand getCommand(String name) {
        return _commands.get(name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = _commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        } catch (Exception e) {
            e.printStackTrace(_out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void join(String name) throws IOException {
        StandInPlayer player = player(name);
        if (_online.contains(player)) return;
        if (_names.add(name)) Files.write(_namesFile.toPath(), _names);
        _online.add(player);
        callEvent(new PlayerJoinEvent(player));
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void view(StandInPlayer player) {
        if (player._open == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        print(player._open._title);
        for (int slot = 0; slot < player._open._items.length; slot++) {
            if (player._open._items[slot] == null) continue;
            ItemMeta meta = player._open._items[slot].getItemMeta();
            List<String> lines = new ArrayList<>(List.of(slot + ": " + meta.getDisplayName()));
            if (meta.getLore() != null) lines.addAll(meta.getLore());
            print(String.join(" | ", lines));
        }
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            _tick++;
            for (Task task : new ArrayList<>(_tasks)) {
                if (task._next > _tick) continue;
                task._next += task._period;
                try {
                    task._runnable.run();
                } catch (Exception e) {
                    e.printStackTrace(_out);
                }
            }
        }
    }

    /**
     * Offline-mode ids: the same name always gives the same player.
     */
    public StandInPlayer player(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return _players.computeIfAbsent(id, key -> new StandInPlayer(this, key, name));
    }

    /**
     * A player who never joined, nor was asked for by name, has no name.
     */
    public StandInPlayer player(UUID id) {
        return _players.getOrDefault(id, new StandInPlayer(this, id, null));
    }

    /**
     * Only a whole name matches here, in any case. Bukkit's server also accepts a unique prefix of
     * an online player's name.
     */
    public StandInPlayer getPlayer(String name) {
        for (StandInPlayer player : _online)
            if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(_online);
    }

    public void broadcastMessage(String message) {
        for (StandInPlayer player : _online) player.sendMessage(message);
        sendMessage(message);
    }

    public void callEvent(Object event) {
        for (Handler handler : new ArrayList<>(_handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (Exception e) {
                e.printStackTrace(_out);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, and only public methods are found. Handlers then run in
        // the order they were registered, with EventHandler's priority and ignoreCancelled not
        // read. Bukkit also finds a listener class's non-public handler methods, runs handlers by
        // priority, and skips cancelled events for handlers marked ignoreCancelled.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class)) _handlers.add(new Handler(listener, method));
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task._runnable = runnable;
        task._period = period;
        task._next = _tick + delay;
        _tasks.add(task);
        return _tasks.size();
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
