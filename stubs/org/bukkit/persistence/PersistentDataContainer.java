// Stand-in (stubs/) for the Bukkit API: typed values kept on an item under plugin keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(final NamespacedKey key, final PersistentDataType<T> type, final T value) {
        values.put(key, value);
    }

    public <T> T get(final NamespacedKey key, final PersistentDataType<T> type) {
        Object value = values.get(key);
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }
}
