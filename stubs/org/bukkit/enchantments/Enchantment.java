// Stand-in (stubs/) for the Bukkit API: the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment { EFFICIENCY, FORTUNE, PROTECTION, SHARPNESS, UNBREAKING }
