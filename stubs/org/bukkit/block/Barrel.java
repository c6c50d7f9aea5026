// Stand-in (stubs/) for the Bukkit API: a barrel's state.
package org.bukkit.block;

public class Barrel extends Container {
    public Barrel(final Block block) {
        super(block);
    }
}
