// Stand-in (stubs/) for the Bukkit API: a scheduled run; cancelling it, also from inside, stops it.
package org.bukkit.scheduler;

import java.util.function.Consumer;

public class BukkitTask {
    final Consumer<BukkitTask> action;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(final Consumer<BukkitTask> action, final long nextRun, final long period) {
        this.action = action;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
