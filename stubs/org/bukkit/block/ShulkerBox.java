// Stand-in (stubs/) for the Bukkit API: a shulker box's state.
package org.bukkit.block;

public class ShulkerBox extends Container {
    public ShulkerBox(final Block block) {
        super(block);
    }
}
