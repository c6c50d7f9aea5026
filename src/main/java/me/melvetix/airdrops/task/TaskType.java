/*
 * Lists the tasks the manager picks from, each with its display text, target count and the block
 * or entity that counts toward it. Block tasks leave the entity null, and kill tasks leave the
 * block null.
 */
package me.melvetix.airdrops.task;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public enum TaskType {
    /**
     * The number in each display text is written by hand and must be kept equal to the target
     * amount.
     */
    MINE_IRON("Mine 16 iron ore", 16, Material.IRON_ORE, null),
    MINE_COAL("Mine 24 coal ore", 24, Material.COAL_ORE, null),
    CUT_OAK("Cut 20 oak logs", 20, Material.OAK_LOG, null),
    KILL_ZOMBIES("Kill 8 zombies", 8, null, EntityType.ZOMBIE),
    KILL_SKELETONS("Kill 8 skeletons", 8, null, EntityType.SKELETON),
    KILL_SPIDERS("Kill 10 spiders", 10, null, EntityType.SPIDER),
    /**
     * Both types are null here, and the fishing listener recognizes this task by the constant
     * instead.
     */
    CATCH_FISH("Catch 6 fish", 6, null, null);

    private final String displayName;
    private final int targetAmount;
    private final Material blockType;
    private final EntityType entityType;

    TaskType(String displayName, int targetAmount, Material blockType, EntityType entityType) {
        this.displayName = displayName;
        this.targetAmount = targetAmount;
        this.blockType = blockType;
        this.entityType = entityType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public Material getBlockType() {
        return blockType;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
