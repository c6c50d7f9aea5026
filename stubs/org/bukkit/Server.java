// Stand-in (stubs/) for a Minecraft server: not Minecraft, the least that runs this plugin. It
// loads the plugin that plugin.yml names, ticks 20 times a second and takes console lines:
// "airdrops ...", "join NAME", "op NAME", "as NAME /airdrops ..." and "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final long TICK_MILLIS = 50L;

    private final List<World> worlds = List.of(new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private boolean running = true;

    /**
     * The one start, for the console and the tests alike: the plugin gets its data folder under
     * directory/plugins/, the commands and permissions of its plugin.yml, and onEnable.
     */
    @SuppressWarnings("unchecked")
    public static Server start(final File directory) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            server.commands.put(name, new Command());
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        permissions.forEach((name, permission) -> server.permissionDefaults.put(name, String.valueOf(permission.get("default"))));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(directory, "plugins/" + name));
        server.pluginManager.enablePlugin(plugin);
        return server;
    }

    public static void main(final String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = start(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // A broken input ends like the end of input.
            }
            // The end of input stops the server as "stop" does.
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        while (server.running) {
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                try {
                    server.runLine(line);
                } catch (RuntimeException exception) {
                    System.out.println("Error: " + exception);
                }
            }
            server.scheduler.tick();
            nextTick += TICK_MILLIS;
            Thread.sleep(Math.max(0L, nextTick - System.currentTimeMillis()));
        }
        System.exit(0);
    }

    public void runLine(final String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1]);
            case "op" -> getPlayerExact(words[1]).setOp(true);
            case "as" -> dispatchCommand(getPlayerExact(words[1]), words[2]);
            case "stop" -> stop();
            default -> dispatchCommand(console, line);
        }
    }

    public Player join(final String name) {
        Player player = new Player(name, new Location(worlds.get(0), 0.5, 65, 0.5));
        players.put(name, player);
        console.sendMessage(name + " joined the game.");
        return player;
    }

    /**
     * Throws IllegalArgumentException for an unknown name, so "op" or "as" with a name that never
     * joined ends in the main loop's "Error:" line; Bukkit returns null instead.
     */
    public Player getPlayerExact(final String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    public boolean dispatchCommand(final CommandSender sender, final String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Try: airdrops, join NAME, op NAME, as NAME /airdrops, stop.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() {
        pluginManager.disablePlugins();
        running = false;
        console.sendMessage("Server stopped.");
    }

    public World getWorld(final String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    /**
     * A snapshot copy; Bukkit returns an unmodifiable view that follows joins and quits.
     */
    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * Every player gets the message with colour codes stripped; Bukkit sends it coloured, and only
     * to those holding bukkit.broadcast.user.
     */
    public int broadcastMessage(final String message) {
        for (Player player : players.values()) {
            player.getMessages().add(ChatColor.stripColor(message));
        }
        console.sendMessage(message);
        return players.size();
    }

    public Entity getEntity(final UUID id) {
        for (World world : worlds) {
            Entity entity = world.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public Command getPluginCommand(final String name) {
        return commands.get(name);
    }

    /**
     * A permission's default from plugin.yml: "true", "op" or "false"; Bukkit gives one that no
     * plugin declares to ops.
     */
    public String getPermissionDefault(final String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
