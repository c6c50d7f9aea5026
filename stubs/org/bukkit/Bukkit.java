// Stand-in (stubs/) for the Bukkit API: the static entry to the one in-memory server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Replaces any server already set; real Bukkit.setServer throws once one is set.
     */
    static void setServer(final Server running) {
        server = running;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static int broadcastMessage(final String message) {
        return server.broadcastMessage(message);
    }

    public static Entity getEntity(final UUID id) {
        return server.getEntity(id);
    }

    public static BlockData createBlockData(final Material material) {
        return material.createBlockData();
    }
}
