// Stand-in (stubs/) for the Bukkit API: colour codes, which the console strips.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), BOLD('l');

    private static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(final char code) {
        this.code = code;
    }

    public static String stripColor(final String text) {
        return text.replaceAll(COLOR_CHAR + ".", "");
    }

    @Override
    public String toString() {
        return String.valueOf(COLOR_CHAR) + code;
    }
}
