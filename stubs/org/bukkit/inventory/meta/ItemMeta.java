// Stand-in (stubs/) for the Bukkit API: an item's name, lore, flags and persistent data.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    /**
     * Flags and lore are only stored; unlike Bukkit's ItemMeta, this stub has no getter that reads
     * them back.
     */
    private final Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private String displayName;
    private List<String> lore;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String name) {
        this.displayName = name;
    }

    public void setLore(final List<String> lines) {
        this.lore = lines;
    }

    public void addItemFlags(final ItemFlag... flags) {
        itemFlags.addAll(List.of(flags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
