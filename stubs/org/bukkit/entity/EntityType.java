// Stand-in (stubs/) for the Bukkit API: the mobs the plugin names.
package org.bukkit.entity;

public enum EntityType { ZOMBIE, SKELETON, SPIDER }
