// Stand-in (stubs/) for the Bukkit API: a display entity. Its look is for a client to render; no
// renderer is rebuilt, so these settings change nothing.
package org.bukkit.entity;

public class Display extends Entity {
    public record Brightness(int blockLight, int skyLight) { }

    public enum Billboard { CENTER }

    public void setBrightness(final Brightness brightness) {
    }

    public void setViewRange(final float range) {
    }

    public void setInterpolationDelay(final int ticks) {
    }

    public void setInterpolationDuration(final int ticks) {
    }

    public void setTeleportDuration(final int ticks) {
    }

    public void setShadowRadius(final float radius) {
    }

    public void setShadowStrength(final float strength) {
    }

    public void setBillboard(final Billboard billboard) {
    }
}
