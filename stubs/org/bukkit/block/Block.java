// Stand-in (stubs/) for a block of the in-memory world: it keeps its type, block data, and a
// container's custom name and inventory until it is set to something else.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;
    private BlockData data;
    String customName;
    Inventory inventory;

    public Block(final World world, final int x, final int y, final int z, final Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.data = type.createBlockData();
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    public BlockData getBlockData() {
        return data;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(final BlockFace face) {
        return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
    }

    /**
     * The flat stand-in worlds hold no water or lava.
     */
    public boolean isLiquid() {
        return false;
    }

    /**
     * applyPhysics is ignored here; Bukkit with true also updates neighbouring blocks.
     */
    public void setType(final Material material, final boolean applyPhysics) {
        this.type = material;
        this.data = material.createBlockData();
        this.customName = null;
        this.inventory = null;
    }

    /**
     * Keeps the custom name and inventory even if the material changes; Bukkit removes the old
     * block entity along with its type.
     */
    public void setBlockData(final BlockData blockData, final boolean applyPhysics) {
        this.type = blockData.getMaterial();
        this.data = blockData;
    }

    public BlockState getState() {
        return switch (type) {
            case CHEST -> new Chest(this);
            case BARREL -> new Barrel(this);
            case BLUE_SHULKER_BOX -> new ShulkerBox(this);
            default -> new BlockState(this);
        };
    }
}
