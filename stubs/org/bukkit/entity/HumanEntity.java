// Stand-in (stubs/) for the Bukkit API: a named entity with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    public HumanEntity(final String name) {
        super(null);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
