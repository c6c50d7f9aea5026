/*
 * Lists the kinds of airdrop, each fixing a display name, the block placed in the world and the
 * container's slot count. 54 is the double-chest size, and the other tiers use the
 * single-container size of 27.
 */
package me.melvetix.airdrops.drop;

import org.bukkit.Material;

public enum AirdropTier {
    FOOD_SUPPLY("Survival Supply", Material.BARREL, 27),
    IRON_GUARD_CACHE("Raider Cache", Material.CHEST, 27),
    DIAMOND_STORM_CRATE("War Chest", Material.CHEST, 54),
    LEGEND_TASK_REWARD("Mythic Reward Crate", Material.BLUE_SHULKER_BOX, 27);

    private final String displayName;
    private final Material blockMaterial;
    private final int inventorySize;

    AirdropTier(final String displayName, final Material blockMaterial, final int inventorySize) {
        this.displayName = displayName;
        this.blockMaterial = blockMaterial;
        this.inventorySize = inventorySize;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getBlockMaterial() {
        return blockMaterial;
    }

    public int getInventorySize() {
        return inventorySize;
    }
}
