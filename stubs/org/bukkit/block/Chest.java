// Stand-in (stubs/) for the Bukkit API: a chest's state. A LEFT chest and a RIGHT chest of the
// same facing, the RIGHT one on the LEFT one's clockwise side, link into one double chest.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Chest extends Container {
    public Chest(final Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return super.getInventory();
    }

    /**
     * The 54 merged slots, LEFT half first, when this chest is linked; else its own 27.
     */
    @Override
    public Inventory getInventory() {
        if (!(block.getBlockData() instanceof org.bukkit.block.data.type.Chest data) || data.getType() == null) {
            return getBlockInventory();
        }
        boolean left = data.getType() == org.bukkit.block.data.type.Chest.Type.LEFT;
        // Clockwise of a facing (dx, dz) is (-dz, dx): east of a north-facing chest.
        int side = left ? 1 : -1;
        BlockFace facing = data.getFacing();
        Block other = block.getWorld().getBlockAt(block.getX() - side * facing.modZ, block.getY(), block.getZ() + side * facing.modX);
        if (!(other.getBlockData() instanceof org.bukkit.block.data.type.Chest otherData)
                || otherData.getFacing() != facing || otherData.getType() == null || otherData.getType() == data.getType()) {
            return getBlockInventory();
        }
        Inventory own = getBlockInventory();
        Inventory partner = new Chest(other).getBlockInventory();
        return left ? new DoubleChestInventory(own, partner) : new DoubleChestInventory(partner, own);
    }

    private static final class DoubleChestInventory extends Inventory {
        private final Inventory left;
        private final Inventory right;

        DoubleChestInventory(final Inventory left, final Inventory right) {
            super(0, left.getLocation());
            this.left = left;
            this.right = right;
        }

        @Override
        public int getSize() {
            return left.getSize() + right.getSize();
        }

        @Override
        public ItemStack getItem(final int slot) {
            return slot < left.getSize() ? left.getItem(slot) : right.getItem(slot - left.getSize());
        }

        @Override
        public void setItem(final int slot, final ItemStack item) {
            if (slot < left.getSize()) {
                left.setItem(slot, item);
            } else {
                right.setItem(slot - left.getSize(), item);
            }
        }

        @Override
        public void clear() {
            left.clear();
            right.clear();
        }
    }
}
