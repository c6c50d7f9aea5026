// Stand-in (stubs/) for the Bukkit API: the materials the plugin names, plus the ground of the
// flat worlds. Solid ones are blocks; the rest are items.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;

public enum Material {
    AIR,
    GRASS_BLOCK(true), NETHERRACK(true), OAK_LOG(true), BARREL(true), CHEST(true), BLUE_SHULKER_BOX(true),
    COAL_ORE(true), DEEPSLATE_COAL_ORE(true), IRON_ORE(true), DEEPSLATE_IRON_ORE(true),
    GOLD_ORE(true), DEEPSLATE_GOLD_ORE(true), COPPER_ORE(true), DEEPSLATE_COPPER_ORE(true),
    DIAMOND_ORE(true), DEEPSLATE_DIAMOND_ORE(true), EMERALD_ORE(true), DEEPSLATE_EMERALD_ORE(true),
    LAPIS_ORE(true), DEEPSLATE_LAPIS_ORE(true), REDSTONE_ORE(true), DEEPSLATE_REDSTONE_ORE(true),
    NETHER_QUARTZ_ORE(true), NETHER_GOLD_ORE(true),
    COAL, RAW_IRON, RAW_GOLD, RAW_COPPER, DIAMOND, EMERALD, LAPIS_LAZULI, REDSTONE, QUARTZ, GOLD_NUGGET,
    COOKED_BEEF, COOKED_CHICKEN, COOKED_MUTTON, GOLDEN_CARROT, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, SHIELD, ENDER_PEARL, PAPER,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, DIAMOND_SWORD, DIAMOND_PICKAXE,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS,
    NETHERITE_SWORD, NETHERITE_AXE, NETHERITE_PICKAXE, NETHERITE_SHOVEL, NETHERITE_HOE,
    TOTEM_OF_UNDYING, HEART_OF_THE_SEA, ECHO_SHARD;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(final boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * Only CHEST gets a data subtype here, so BARREL data carries no facing as Bukkit's does, and
     * item materials get data where Bukkit throws IllegalArgumentException.
     */
    public BlockData createBlockData() {
        return this == CHEST ? new Chest(this) : new BlockData(this);
    }
}
