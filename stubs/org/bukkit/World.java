// Stand-in (stubs/) for a Minecraft world: flat solid ground whose top is y=64, air above; blocks
// keep what was set; entities live here under their UUID. Particles and sounds change nothing;
// lightning effects are only counted.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class World {
    private static final int GROUND_TOP = 64;
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 319;

    public enum Environment { NORMAL, NETHER }

    private final String name;
    private final Environment environment;
    private final UUID uid = UUID.randomUUID();
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private int lightningEffects;

    public World(final String name, final Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(final int x, final int y, final int z) {
        Material ground = environment == Environment.NETHER ? Material.NETHERRACK : Material.GRASS_BLOCK;
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, key -> new Block(this, x, y, z, y <= GROUND_TOP ? ground : Material.AIR));
    }

    public Block getHighestBlockAt(final int x, final int z) {
        int y = MAX_HEIGHT;
        while (y > MIN_HEIGHT && getBlockAt(x, y, z).getType().isAir()) {
            y--;
        }
        return getBlockAt(x, y, z);
    }

    public <T extends Entity> T spawn(final Location location, final Class<T> type) {
        return spawn(location, type, entity -> { });
    }

    public <T extends Entity> T spawn(final Location location, final Class<T> type, final Consumer<T> configure) {
        try {
            return add(location, type.getDeclaredConstructor().newInstance(), configure);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), exception);
        }
    }

    public LivingEntity spawnEntity(final Location location, final EntityType type) {
        return add(location, new LivingEntity(type), entity -> { });
    }

    private <T extends Entity> T add(final Location location, final T entity, final Consumer<T> configure) {
        entity.teleport(location);
        // Configured before it is added, as the server does.
        configure.accept(entity);
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    public Entity getEntity(final UUID id) {
        Entity entity = entities.get(id);
        return entity != null && entity.isValid() ? entity : null;
    }

    public List<Entity> getEntities() {
        List<Entity> valid = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity.isValid()) {
                valid.add(entity);
            }
        }
        return valid;
    }

    /**
     * The item lands exactly at the location; Bukkit's drop adds a small random offset.
     */
    public Item dropItemNaturally(final Location location, final ItemStack item) {
        return spawn(location, Item.class, dropped -> dropped.setItemStack(item));
    }

    /**
     * Only counted; Bukkit returns the LightningStrike entity it spawns, while nothing is added to
     * the entities here.
     */
    public void strikeLightningEffect(final Location location) {
        lightningEffects++;
    }

    public int getLightningEffectCount() {
        return lightningEffects;
    }

    /**
     * Does nothing here, as playSound below; Bukkit sends both to players nearby.
     */
    public void spawnParticle(final Particle particle, final Location location, final int count,
            final double offsetX, final double offsetY, final double offsetZ, final double extra) {
    }

    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
    }
}
