// Stand-in (stubs/) for the Bukkit API: a player opens an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Unlike Bukkit's event, this one cannot be cancelled.
 */
public class InventoryOpenEvent extends Event {
    private final HumanEntity player;
    private final Inventory inventory;

    public InventoryOpenEvent(final HumanEntity player, final Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
