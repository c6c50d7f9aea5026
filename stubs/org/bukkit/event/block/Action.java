// Stand-in (stubs/) for the Bukkit API: the clicks the plugin names.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
