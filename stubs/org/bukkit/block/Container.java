// Stand-in (stubs/) for the Bukkit API: a container's state. The name is a snapshot that
// update() writes back; the inventory (27 slots) is the block's live one.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public abstract class Container extends BlockState {
    private static final int SLOTS = 27;

    private String customName;

    protected Container(final Block block) {
        super(block);
        this.customName = block.customName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(final String name) {
        this.customName = name;
    }

    public boolean update(final boolean force, final boolean applyPhysics) {
        block.customName = customName;
        return true;
    }

    public Inventory getInventory() {
        if (block.inventory == null) {
            block.inventory = new Inventory(SLOTS, block.getLocation());
        }
        return block.inventory;
    }
}
