// Stand-in (stubs/) for the Bukkit API: a firework; detonating it removes it.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public FireworkMeta getFireworkMeta() {
        return meta;
    }

    public void setFireworkMeta(final FireworkMeta fireworkMeta) {
        this.meta = fireworkMeta;
    }

    public void detonate() {
        remove();
    }
}
