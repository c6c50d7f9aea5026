// Stand-in (stubs/) for the Bukkit API: the plugin base that the stand-in server creates, names,
// gives its data folder and enables. Its config is data-folder/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private FileConfiguration config;

    public final void init(final String pluginName, final File folder) {
        this.name = pluginName;
        this.dataFolder = folder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Command getCommand(final String command) {
        return getServer().getPluginCommand(command);
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit's, this attaches no defaults from the bundled config.yml, and it throws a read
     * error instead of logging it.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            if (configFile().exists()) {
                config.load(configFile());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Bukkit logs a failed save, whereas this stub throws it as UncheckedIOException.
     */
    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Copies the config.yml bundled with the plugin, only when the data folder has none yet.
     */
    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(bundled, configFile().toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
