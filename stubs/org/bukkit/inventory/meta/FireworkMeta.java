// Stand-in (stubs/) for the Bukkit API: a firework's power and bursts.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void clearEffects() {
        effects.clear();
    }

    public void addEffect(final FireworkEffect effect) {
        effects.add(effect);
    }

    public void setPower(final int value) {
        this.power = value;
    }
}
