// Stand-in (stubs/) for the Bukkit API: an RGB colour.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color YELLOW = new Color(255, 255, 0);
    public static final Color ORANGE = new Color(255, 165, 0);
}
