/*
 * Runs a repeating cycle that, every ten minutes, picks a random overworld task, wipes all
 * progress and announces the task to online players, with a warning ten seconds before. Block
 * breaks, player kills and caught fish that match the active task each add one to the acting
 * player's count. When a player reaches the target, their entry is marked complete and their
 * reward is requested from the airdrop manager. start must be called once to begin the cycle, and
 * shutdown stops it.
 */
package me.melvetix.airdrops.task;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.melvetix.airdrops.drop.AirdropManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class TaskManager implements Listener {
    /**
     * 20 ticks × 60 × 10 = 12000 ticks, which is ten minutes at the normal 20 ticks per second.
     */
    private static final long TASK_INTERVAL_TICKS = 20L * 60L * 10L;
    /**
     * 200 ticks. The warning is scheduled at 12000 − 200 = 11800 ticks, which matches the "10
     * seconds" in the broadcast text.
     */
    private static final long WARNING_TICKS = 20L * 10L;

    private final JavaPlugin plugin;
    private final AirdropManager airdropManager;
    private final Random random = new Random();
    /**
     * Keyed by player UUID and cleared on every new task, so counts and completion never carry
     * over between tasks.
     */
    private final Map<UUID, PlayerTaskProgress> progressMap = new HashMap<>();

    /**
     * Null until the first task is generated, and every listener and getter checks for that case.
     */
    private TaskType activeTask;
    private BukkitTask warningTask;
    private BukkitTask nextTaskTask;
    /**
     * Wall-clock estimate of the next switch. 600000 ms equals 12000 ticks only while the server
     * holds 20 ticks per second.
     */
    private long nextTaskAt;

    public TaskManager(JavaPlugin plugin, AirdropManager airdropManager) {
        this.plugin = plugin;
        this.airdropManager = airdropManager;
    }

    /**
     * The first task arrives only after a full interval, so activeTask stays null for the first
     * ten minutes unless startTaskNow is used.
     */
    public void start() {
        this.warningTask = Bukkit.getScheduler().runTaskLater(plugin, this::broadcastTaskWarning, TASK_INTERVAL_TICKS - WARNING_TICKS);
        this.nextTaskTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            generateNewTask();
            // Re-arming from inside the callback is what makes the cycle repeat.
            scheduleNextTaskCycle();
        }, TASK_INTERVAL_TICKS);
        this.nextTaskAt = System.currentTimeMillis() + 600000L;
    }

    private void scheduleNextTaskCycle() {
        // Both handles are overwritten, so any earlier timers must be cancelled first, as
        // startTaskNow does, or two cycles would run at once.
        this.warningTask = Bukkit.getScheduler().runTaskLater(plugin, this::broadcastTaskWarning, TASK_INTERVAL_TICKS - WARNING_TICKS);
        this.nextTaskTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            generateNewTask();
            scheduleNextTaskCycle();
        }, TASK_INTERVAL_TICKS);
        this.nextTaskAt = System.currentTimeMillis() + 600000L;
    }

    private void broadcastTaskWarning() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(ChatColor.RED + "Warning", ChatColor.YELLOW + "New task starts in 10 seconds", 5, 40, 10);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.7f);
        }
        Bukkit.broadcastMessage(ChatColor.RED + "[Tasks] " + ChatColor.YELLOW + "A new overworld task starts in 10 seconds.");
    }

    private void generateNewTask() {
        TaskType[] values = TaskType.values();
        // A uniform pick, so the same task can come up twice in a row.
        activeTask = values[random.nextInt(values.length)];
        // Clearing also drops completion flags, so a player can earn a reward again on the next
        // task.
        progressMap.clear();
        Bukkit.broadcastMessage(ChatColor.AQUA + "[Tasks] " + ChatColor.WHITE + "New task: "
                + ChatColor.GOLD + activeTask.getDisplayName());
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(ChatColor.AQUA + "New Task", ChatColor.GOLD + activeTask.getDisplayName(), 10, 50, 10);
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.1f);
        }
    }

    /**
     * Only the timers are cancelled. The active task and the progress map stay as they are.
     */
    public void shutdown() {
        if (warningTask != null) {
            warningTask.cancel();
        }
        if (nextTaskTask != null) {
            nextTaskTask.cancel();
        }
    }

    /**
     * Cancelling before rescheduling keeps a single cycle running, and the next warning and switch
     * are then timed from this call.
     */
    public void startTaskNow() {
        if (warningTask != null) {
            warningTask.cancel();
        }
        if (nextTaskTask != null) {
            nextTaskTask.cancel();
        }
        generateNewTask();
        scheduleNextTaskCycle();
    }

    public long getMillisUntilNextTask() {
        // Clamped so a reading taken after the expected moment, before the callback resets
        // nextTaskAt, shows zero instead of a negative value.
        return Math.max(0, nextTaskAt - System.currentTimeMillis());
    }

    public String getActiveTaskName() {
        return activeTask == null ? "No active task yet" : activeTask.getDisplayName();
    }

    public String getTaskProgress(Player player) {
        if (activeTask == null) {
            return ChatColor.RED + "No active task right now.";
        }
        PlayerTaskProgress progress = progressMap.get(player.getUniqueId());
        // A player with no entry yet is shown as 0 out of the target.
        int current = progress == null ? 0 : progress.getProgress();
        int target = activeTask.getTargetAmount();
        if (progress != null && progress.isCompleted()) {
            return ChatColor.GREEN + "Task complete: " + ChatColor.GOLD + activeTask.getDisplayName()
                    + ChatColor.GREEN + " (" + current + "/" + target + ")";
        }
        return ChatColor.AQUA + "Active task: " + ChatColor.GOLD + activeTask.getDisplayName()
                + ChatColor.GRAY + " | Progress: " + ChatColor.YELLOW + current + "/" + target;
    }

    // Runs last and skips breaks that another listener cancelled, as in a protected area.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (activeTask == null) {
            return;
        }
        if (event.getPlayer().getWorld().getEnvironment() != World.Environment.NORMAL) {
            return;
        }
        // Kill and fishing tasks have no block type, so no break counts for them.
        if (activeTask.getBlockType() == null) {
            return;
        }
        if (event.getBlock().getType() != activeTask.getBlockType()) {
            return;
        }
        addProgress(event.getPlayer());
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (activeTask == null || activeTask.getEntityType() == null) {
            return;
        }
        // getKiller is null when no player made the kill, so such deaths give no credit.
        Player player = event.getEntity().getKiller();
        if (player == null) {
            return;
        }
        if (player.getWorld().getEnvironment() != World.Environment.NORMAL) {
            return;
        }
        if (event.getEntityType() != activeTask.getEntityType()) {
            return;
        }
        addProgress(player);
    }

    @EventHandler
    public void onFish(PlayerFishEvent event) {
        // Fishing is matched by the constant itself because CATCH_FISH has neither a block nor an
        // entity type.
        if (activeTask != TaskType.CATCH_FISH) {
            return;
        }
        if (event.getPlayer().getWorld().getEnvironment() != World.Environment.NORMAL) {
            return;
        }
        // Other states, such as a cast or reeling in with nothing, fire this event too but do not
        // count.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            return;
        }
        addProgress(event.getPlayer());
    }

    private void addProgress(Player player) {
        // A player's first counted action creates an entry at zero, which is then incremented.
        PlayerTaskProgress progress = progressMap.computeIfAbsent(player.getUniqueId(), PlayerTaskProgress::new);
        // Completed entries stop counting, so the reward is requested once per player per task.
        if (progress.isCompleted()) {
            return;
        }
        progress.increment();
        int current = progress.getProgress();
        int target = activeTask.getTargetAmount();
        player.sendMessage(ChatColor.GRAY + "Task progress: " + ChatColor.YELLOW + current + "/" + target
                + ChatColor.GRAY + " for " + ChatColor.GOLD + activeTask.getDisplayName());
        // Example: MINE_IRON has a target of 16, so breaks 1 to 15 return here after the message,
        // and the 16th gives 16/16 and completes the task.
        if (current < target) {
            return;
        }
        progress.setCompleted(true);
        player.sendTitle(ChatColor.GREEN + "Task Complete", ChatColor.GOLD + "Reward drop incoming", 10, 50, 10);
        Bukkit.broadcastMessage(ChatColor.GREEN + player.getName() + " completed the task "
                + ChatColor.GOLD + activeTask.getDisplayName());
        airdropManager.spawnTaskRewardDrop(player, activeTask.getDisplayName());
    }
}
