// Stand-in (stubs/) for the Bukkit API: a snapshot of a block that is not a container.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(final Block block) {
        this.block = block;
    }
}
