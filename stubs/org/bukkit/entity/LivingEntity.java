// Stand-in (stubs/) for the Bukkit API: a mob or player, with its potion effects and killer.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final EntityType type;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private Player killer;

    public LivingEntity(final EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    /**
     * Null until setKiller is called, whereas the server records the player who dealt the killing
     * damage.
     */
    public Player getKiller() {
        return killer;
    }

    public void setKiller(final Player player) {
        this.killer = player;
    }

    public boolean addPotionEffect(final PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(final PotionEffectType effectType) {
        return effects.get(effectType);
    }
}
