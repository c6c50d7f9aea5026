package me.melvetix.airdrops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.melvetix.airdrops.task.TaskType;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin the way the stand-in server's console does, then acts as the server would.
 */
abstract class StandInServerTest {
    /**
     * Matches a landing broadcast after the closing bracket of its prefix, capturing the tier name
     * and the block coordinates.
     */
    private static final Pattern LANDED = Pattern.compile("\\] (.+) landed at X: (-?\\d+), Y: (-?\\d+), Z: (-?\\d+)");

    /**
     * JUnit gives each test a new empty folder, so config.yml and any saved flags start from the
     * bundled defaults.
     */
    @TempDir
    File folder;
    Server server;
    World world;

    @BeforeEach
    void startServer() throws Exception {
        server = Server.start(folder);
        world = server.getWorld("world");
    }

    List<String> console(final String line) {
        // Clearing first means the returned copy holds only this line's output.
        server.getConsoleSender().getMessages().clear();
        server.runLine(line);
        return new ArrayList<>(server.getConsoleSender().getMessages());
    }

    boolean broadcast(final String text) {
        // Does not clear, so earlier lines keep matching until something else clears the log.
        return server.getConsoleSender().getMessages().stream().anyMatch(line -> line.contains(text));
    }

    List<String> as(final Player player, final String command) {
        player.getMessages().clear();
        // Runs the command as that player; the player's messages are cleared before and copied
        // after, as console does.
        server.dispatchCommand(player, command);
        return new ArrayList<>(player.getMessages());
    }

    Player op(final String name) {
        server.runLine("join " + name);
        server.runLine("op " + name);
        return server.getPlayerExact(name);
    }

    void fire(final Event event) {
        server.getPluginManager().callEvent(event);
    }

    /**
     * Another plug-in's listener that cancels each break of one block, as a protected area does.
     */
    public record Protection(Block block) implements Listener {
        @EventHandler
        public void onBlockBreak(final BlockBreakEvent event) {
            if (event.getBlock().equals(block)) {
                event.setCancelled(true);
            }
        }
    }

    void protect(final Block block) {
        // Registers the listener under the AirDrops plugin handle; it stays for the rest of the
        // test.
        server.getPluginManager().registerEvents(new Protection(block), server.getPluginManager().getPlugin("AirDrops"));
    }

    static void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Goes through the static Bukkit entry, which points at the most recently started
            // server.
            Bukkit.getScheduler().tick();
        }
    }

    <T extends Entity> List<T> entities(final Class<T> type) {
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Ticks until a drop lands, at most 200 ticks, and gives its block, or null.
     */
    Block awaitLanding(final String tier) {
        // Clears first so landings of earlier drops are not found again.
        server.getConsoleSender().getMessages().clear();
        for (int i = 0; i < 200; i++) {
            tick(1);
            for (String line : server.getConsoleSender().getMessages()) {
                Matcher landed = LANDED.matcher(line);
                // The first landing line ends the wait. A different tier returns null at once
                // instead of ticking on, which lets spawn discard that drop and retry.
                if (landed.find()) {
                    return tier == null || tier.equals(landed.group(1)) ? world.getBlockAt(Integer.parseInt(landed.group(2)),
                            Integer.parseInt(landed.group(3)), Integer.parseInt(landed.group(4))) : null;
                }
            }
        }
        // No landing within 200 ticks also gives null.
        return null;
    }

    /**
     * Spawns drops near the player until one of the tier (any, for null) lands; the others are removed.
     */
    Block spawn(final Player player, final String tier) {
        // Up to 60 attempts. Each wrong tier is followed by remove all, so at most one drop stays
        // active.
        for (int attempt = 0; attempt < 60; attempt++) {
            as(player, "/airdrops spawn");
            Block block = awaitLanding(tier);
            if (block != null) {
                return block;
            }
            console("airdrops remove all");
        }
        throw new AssertionError("No " + tier + " landed");
    }

    /**
     * The cast throws if the block no longer holds a container, e.g. air.
     */
    static Inventory inventory(final Block block) {
        return ((Container) block.getState()).getInventory();
    }

    /**
     * Skips null slots, so the list keeps slot order with empty slots left out.
     */
    static List<ItemStack> items(final Block block) {
        Inventory inventory = inventory(block);
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                items.add(inventory.getItem(slot));
            }
        }
        return items;
    }

    static String name(final ItemStack item) {
        // Items without meta get an empty name, so comparisons never meet null.
        return item.hasItemMeta() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : "";
    }

    TaskType activeTask() {
        // Uses the console's reply, which ends with the task name; a player's reply adds progress
        // and would not match.
        String answer = console("airdrops task").get(0);
        for (TaskType task : TaskType.values()) {
            if (answer.endsWith(task.getDisplayName())) {
                return task;
            }
        }
        // null when no known task name ends the reply, as when no task is active.
        return null;
    }

    TaskType startTask(final TaskType wanted) {
        // Always starts at least one task. With a wanted type it keeps starting tasks until that
        // type comes up.
        do {
            console("airdrops task start");
        } while (wanted != null && activeTask() != wanted);
        return activeTask();
    }

    /**
     * Does once, as the player, what the task counts: breaks its block, kills its mob or catches a fish.
     */
    void act(final Player player, final TaskType task) {
        Location at = player.getLocation();
        if (task.getBlockType() != null) {
            // Places the block two blocks east at Y 70 with physics off, then fires the break
            // without removing the block, so each call reuses the same spot.
            Block block = at.getWorld().getBlockAt(at.getBlockX() + 2, 70, at.getBlockZ());
            block.setType(task.getBlockType(), false);
            fire(new BlockBreakEvent(block, player));
        } else if (task.getEntityType() != null) {
            LivingEntity mob = at.getWorld().spawnEntity(at, task.getEntityType());
            // Setting the killer makes the death count as the player's kill.
            mob.setKiller(player);
            fire(new EntityDeathEvent(mob));
        } else {
            // Fish tasks count only caught fish, so CAUGHT_FISH is the state fired.
            fire(new PlayerFishEvent(player, PlayerFishEvent.State.CAUGHT_FISH));
        }
    }

    /**
     * Starts a task, completes it as the player and gives the Mythic Reward Crate once it lands.
     */
    Block completeTask(final Player player) {
        TaskType task = startTask(null);
        // Acts exactly as many times as the target to finish the task.
        for (int i = 0; i < task.getTargetAmount(); i++) {
            act(player, task);
        }
        return awaitLanding("Mythic Reward Crate");
    }
}
