// Stand-in (stubs/) for the Bukkit API: an entity with a UUID and a location; remove() ends it.
// Settings that only a client or a saved chunk would read change nothing here.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private boolean valid = true;

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(final Location target) {
        this.location = target.clone();
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
    }

    public void setGlowing(final boolean glowing) {
    }

    public void setInvulnerable(final boolean invulnerable) {
    }

    public void setPersistent(final boolean persistent) {
    }

    public void setSilent(final boolean silent) {
    }
}
