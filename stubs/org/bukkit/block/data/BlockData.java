// Stand-in (stubs/) for the Bukkit API: the data of a block, here its material.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;

    public BlockData(final Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }
}
