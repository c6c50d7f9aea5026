// Stand-in (stubs/) for the Bukkit API: the effects the plugin names.
package org.bukkit.potion;

public enum PotionEffectType { ABSORPTION, FIRE_RESISTANCE, HASTE, JUMP_BOOST, REGENERATION, RESISTANCE, SPEED, STRENGTH }
