/*
 * Handles the airdrops command and its tab completion. onCommand lowercases the first argument and
 * sends it to one handler per subcommand, falling back to the help text, and every path returns
 * true so Bukkit never prints the descriptor usage line. Handlers read status from the drop and
 * task managers. Admin actions are gated on the airdrops.admin permission, and the same permission
 * decides which subcommands appear in help and tab completion. Config values are read from the
 * live plugin config each time, so they show whatever was last loaded.
 */
package me.melvetix.airdrops.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.melvetix.airdrops.AirDropsPlugin;
import me.melvetix.airdrops.drop.AirdropManager;
import me.melvetix.airdrops.task.TaskManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class AirdropsCommand implements CommandExecutor, TabCompleter {
    private final AirDropsPlugin plugin;
    private final AirdropManager airdropManager;
    private final TaskManager taskManager;

    public AirdropsCommand(AirDropsPlugin plugin, AirdropManager airdropManager, TaskManager taskManager) {
        this.plugin = plugin;
        this.airdropManager = airdropManager;
        this.taskManager = taskManager;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        // A bare command shows the help rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // Locale.ROOT keeps matching the same on every server locale; under a Turkish default, for
        // example, "TIME" would not lowercase to "time".
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "time" -> handleTime(sender);
            case "spawn" -> handleSpawn(sender, args);
            case "remove" -> handleRemove(sender, args);
            case "task" -> handleTask(sender, args);
            case "config" -> handleConfig(sender);
            case "reload" -> handleReload(sender);
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * No permission check, so any sender may see the timers; negative remaining times are shown as
     * zero by formatDuration.
     */
    private void handleTime(final CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "AirDrops status:");
        sender.sendMessage(ChatColor.YELLOW + "Next airdrop in: " + ChatColor.WHITE + formatDuration(airdropManager.getMillisUntilNextTimedDrop()));
        sender.sendMessage(ChatColor.YELLOW + "Next task in: " + ChatColor.WHITE + formatDuration(taskManager.getMillisUntilNextTask()));
        sender.sendMessage(ChatColor.YELLOW + "Active task: " + ChatColor.WHITE + taskManager.getActiveTaskName());
        sender.sendMessage(ChatColor.YELLOW + "Active drops: " + ChatColor.WHITE + airdropManager.getActiveDropCount());
    }

    /**
     * The permission is checked before the sender type, so a console without the permission gets
     * the permission message and not the player-only one.
     */
    private void handleSpawn(final CommandSender sender, final String[] args) {
        if (!sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        if (sender instanceof Player player) {
            // A false result from the manager means no drop was placed, and the sender is told so
            // instead of getting the success message.
            if (!airdropManager.spawnManualDrop(player)) {
                sender.sendMessage(ChatColor.RED + "Could not spawn an airdrop right now.");
                return;
            }
            sender.sendMessage(ChatColor.GREEN + "Random airdrop spawned near you.");
        } else {
            sender.sendMessage(ChatColor.RED + "Only players can use /airdrops spawn.");
        }
    }

    private void handleRemove(final CommandSender sender, final String[] args) {
        if (!sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        // "all" is checked before the player check, so this is the one removal path open to the
        // console; the manager returns how many drops it removed.
        if (args.length >= 2 && args[1].equalsIgnoreCase("all")) {
            int removed = airdropManager.removeAllDrops();
            sender.sendMessage(ChatColor.GREEN + "Removed " + removed + " active airdrop(s).");
            return;
        }
        if (sender instanceof Player player) {
            // The manager searches from the player's current location and returns the count
            // removed, so 0 means nothing was found to remove.
            int removed = airdropManager.removeNearestDrop(player.getLocation());
            if (removed == 0) {
                sender.sendMessage(ChatColor.RED + "No active airdrop found near you.");
                return;
            }
            sender.sendMessage(ChatColor.GREEN + "Removed the nearest active airdrop.");
        } else {
            sender.sendMessage(ChatColor.RED + "Console must use /airdrops remove all.");
        }
    }

    /**
     * The bare "task" form is open to everyone: players get their own progress line, while the
     * console only gets the task name because progress is kept per player.
     */
    private void handleTask(final CommandSender sender, final String[] args) {
        if (args.length == 1) {
            if (sender instanceof Player player) {
                sender.sendMessage(taskManager.getTaskProgress(player));
            } else {
                sender.sendMessage(ChatColor.YELLOW + "Active task: " + ChatColor.WHITE + taskManager.getActiveTaskName());
            }
            return;
        }
        // Any second argument other than "start" (in any case) prints usage, and the permission is
        // only checked once "start" has been recognised.
        if (!args[1].equalsIgnoreCase("start")) {
            sender.sendMessage(ChatColor.RED + "Usage: /airdrops task");
            sender.sendMessage(ChatColor.RED + "Admin: /airdrops task start");
            return;
        }
        if (!sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to start tasks.");
            return;
        }
        taskManager.startTaskNow();
        sender.sendMessage(ChatColor.GREEN + "Started a new task.");
    }

    private void handleConfig(final CommandSender sender) {
        if (!sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        sender.sendMessage(ChatColor.GOLD + "AirDrops config:");
        // The second argument of each getter is what is shown when the key is absent from the
        // config.
        sender.sendMessage(ChatColor.YELLOW + "Airdrop interval: " + ChatColor.WHITE + plugin.getConfig().getInt("airdrop.interval-minutes", 5) + " minute(s)");
        sender.sendMessage(ChatColor.YELLOW + "Task interval: " + ChatColor.WHITE + plugin.getConfig().getInt("task.interval-minutes", 10) + " minute(s)");
        sender.sendMessage(ChatColor.YELLOW + "Sample Channel paper: " + ChatColor.WHITE + plugin.getConfig().getString("messages.sample-channel-paper", "Subscribe to Sample Channel"));
        sender.sendMessage(ChatColor.YELLOW + "Sample Channel paper given: " + ChatColor.WHITE + plugin.getConfig().getBoolean("state.sample-channel-paper-given", false));
        sender.sendMessage(ChatColor.YELLOW + "Love message shown: " + ChatColor.WHITE + plugin.getConfig().getBoolean("state.love-message-shown", false));
    }

    private void handleReload(final CommandSender sender) {
        if (!sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return;
        }
        // Only the config file is re-read here; neither manager is restarted by this call.
        plugin.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "AirDrops config reloaded.");
    }

    private void sendHelp(final CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "AirDrops commands:");
        sender.sendMessage(ChatColor.YELLOW + "/airdrops time");
        sender.sendMessage(ChatColor.YELLOW + "/airdrops task");
        // Admin lines are listed only for senders who pass the same permission the admin handlers
        // check.
        if (sender.hasPermission("airdrops.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/airdrops spawn");
            sender.sendMessage(ChatColor.YELLOW + "/airdrops remove");
            sender.sendMessage(ChatColor.YELLOW + "/airdrops remove all");
            sender.sendMessage(ChatColor.YELLOW + "/airdrops task start");
            sender.sendMessage(ChatColor.YELLOW + "/airdrops config");
            sender.sendMessage(ChatColor.YELLOW + "/airdrops reload");
        }
    }

    /**
     * Integer division truncates, so 125999 ms becomes 125 s and prints "2m 5s"; a negative input
     * such as -500 ms prints "0m 0s".
     */
    private String formatDuration(final long millis) {
        long totalSeconds = Math.max(0L, millis / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + "m " + seconds + "s";
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String alias, final String[] args) {
        // One argument means the subcommand itself is being typed, and the candidate list depends
        // on the admin permission.
        if (args.length == 1) {
            if (sender.hasPermission("airdrops.admin")) {
                return filter(List.of("time", "spawn", "remove", "task", "config", "reload"), args[0]);
            }
            return filter(List.of("time", "task"), args[0]);
        }
        // Only two second-argument suggestions exist: "all" for remove, and "start" for task when
        // the sender is an admin.
        if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            return filter(List.of("all"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("task") && sender.hasPermission("airdrops.admin")) {
            return filter(List.of("start"), args[1]);
        }
        // An empty list rather than null stops Bukkit from falling back to its default player-name
        // suggestions.
        return new ArrayList<>();
    }

    /**
     * The typed text is lowercased and the candidates are already lowercase, so "Sp" matches
     * "spawn"; an empty argument matches every candidate.
     */
    private List<String> filter(final List<String> values, final String current) {
        List<String> filtered = new ArrayList<>();
        String lower = current.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value.startsWith(lower)) {
                filtered.add(value);
            }
        }
        return filtered;
    }
}
