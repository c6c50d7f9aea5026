// Stand-in (stubs/) for the Bukkit API: the particles the plugin names; nothing renders them.
package org.bukkit;

public enum Particle { CLOUD, CRIT, ELECTRIC_SPARK, END_ROD, TOTEM_OF_UNDYING }
