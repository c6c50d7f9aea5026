// Stand-in (stubs/) for the Bukkit API: a totem held in the given hand saves an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class EntityResurrectEvent extends Event {
    private final LivingEntity entity;
    private final EquipmentSlot hand;

    public EntityResurrectEvent(final LivingEntity entity, final EquipmentSlot hand) {
        this.entity = entity;
        this.hand = hand;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
