// Stand-in (stubs/) for the Bukkit API: a display that shows a block; no renderer draws it.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    public void setBlock(final BlockData blockData) {
    }

    public void setGlowColorOverride(final Color color) {
    }
}
