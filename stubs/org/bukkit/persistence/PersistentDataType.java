// Stand-in (stubs/) for the Bukkit API: the type of a persistent value.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    private final Class<T> complexType;

    private PersistentDataType(final Class<T> complexType) {
        this.complexType = complexType;
    }

    public Class<T> getComplexType() {
        return complexType;
    }
}
