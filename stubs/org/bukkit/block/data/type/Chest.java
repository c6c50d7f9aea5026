// Stand-in (stubs/) for the Bukkit API: a chest's block data, its facing and its half (none set
// for a single chest).
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Chest extends BlockData {
    public enum Type { LEFT, RIGHT }

    private BlockFace facing;
    private Type type;

    public Chest(final Material material) {
        super(material);
    }

    public BlockFace getFacing() {
        return facing;
    }

    public void setFacing(final BlockFace blockFace) {
        this.facing = blockFace;
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type half) {
        this.type = half;
    }
}
