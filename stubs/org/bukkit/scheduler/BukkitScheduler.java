// Stand-in (stubs/) for the Bukkit scheduler: runs tasks on ticks, which the stand-in server
// advances 20 times a second and tests advance one by one. A delay below 1 means the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(final JavaPlugin plugin, final Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    /**
     * The plugin argument is ignored here, whereas Bukkit refuses tasks from a plugin that is not
     * enabled.
     */
    public BukkitTask runTaskLater(final JavaPlugin plugin, final Runnable task, final long delay) {
        return schedule(run -> task.run(), delay, 0L);
    }

    public BukkitTask runTaskTimer(final JavaPlugin plugin, final Runnable task, final long delay, final long period) {
        return schedule(run -> task.run(), delay, period);
    }

    public void runTaskTimer(final JavaPlugin plugin, final Consumer<BukkitTask> task, final long delay, final long period) {
        schedule(task, delay, period);
    }

    private BukkitTask schedule(final Consumer<BukkitTask> action, final long delay, final long period) {
        BukkitTask task = new BukkitTask(action, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) {
                continue;
            }
            task.action.accept(task);
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
