// Stand-in (stubs/) for the Bukkit API: a stack of one material, with its enchantments and meta.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    private ItemMeta meta;

    public ItemStack(final Material type) {
        this(type, 1);
    }

    public ItemStack(final Material type, final int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void addUnsafeEnchantment(final Enchantment enchantment, final int level) {
        enchantments.put(enchantment, level);
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * A new meta until one is set; setItemMeta stores it.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta;
    }

    public boolean setItemMeta(final ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }
}
