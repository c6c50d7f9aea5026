// Stand-in (stubs/) for the Bukkit API: the faces the plugin names, as unit steps (north is -z).
package org.bukkit.block;

public enum BlockFace {
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), EAST(1, 0, 0), WEST(-1, 0, 0);

    final int modX;
    final int modY;
    final int modZ;

    BlockFace(final int modX, final int modY, final int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }
}
