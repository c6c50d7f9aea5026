// Stand-in (stubs/) for the Bukkit API: a player's slots; slot 0 is the main hand, 40 the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private static final int MAIN_HAND = 0;
    private static final int OFF_HAND = 40;

    public PlayerInventory() {
        super(OFF_HAND + 1, null);
    }

    public ItemStack getItemInMainHand() {
        return getItem(MAIN_HAND);
    }

    public void setItemInMainHand(final ItemStack item) {
        setItem(MAIN_HAND, item);
    }

    public ItemStack getItemInOffHand() {
        return getItem(OFF_HAND);
    }

    public void setItemInOffHand(final ItemStack item) {
        setItem(OFF_HAND, item);
    }
}
