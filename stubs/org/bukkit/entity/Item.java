// Stand-in (stubs/) for the Bukkit API: an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack;

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(final ItemStack stack) {
        this.itemStack = stack;
    }
}
