/*
 * Starts the plugin by writing the default config if it is missing, building the drop manager and
 * the task manager (which is given the drop manager), registering both as event listeners, wiring
 * the command and then starting both managers. Shutdown checks each manager for null before
 * stopping it.
 */
package me.melvetix.airdrops;

import me.melvetix.airdrops.command.AirdropsCommand;
import me.melvetix.airdrops.drop.AirdropManager;
import me.melvetix.airdrops.task.TaskManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class AirDropsPlugin extends JavaPlugin {
    private AirdropManager airdropManager;
    private TaskManager taskManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.airdropManager = new AirdropManager(this);
        this.taskManager = new TaskManager(this, airdropManager);
        getServer().getPluginManager().registerEvents(airdropManager, this);
        getServer().getPluginManager().registerEvents(taskManager, this);
        AirdropsCommand command = new AirdropsCommand(this, airdropManager, taskManager);
        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // the wiring is skipped instead of throwing.
        if (getCommand("airdrops") != null) {
            getCommand("airdrops").setExecutor(command);
            getCommand("airdrops").setTabCompleter(command);
        }
        airdropManager.start();
        taskManager.start();
        getLogger().info("AirDrops enabled.");
    }

    @Override
    public void onDisable() {
        if (airdropManager != null) {
            airdropManager.shutdown();
        }
        if (taskManager != null) {
            taskManager.shutdown();
        }
    }
}
