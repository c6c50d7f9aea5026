// Stand-in (stubs/) for the Bukkit API: numbered slots, and the block they belong to, if any.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Location;

public class Inventory {
    private final ItemStack[] items;
    private final Location location;

    public Inventory(final int size, final Location location) {
        this.items = new ItemStack[size];
        this.location = location;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(final int slot) {
        return items[slot];
    }

    public void setItem(final int slot, final ItemStack item) {
        items[slot] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public Location getLocation() {
        return location == null ? null : location.clone();
    }
}
