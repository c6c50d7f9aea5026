// Stand-in (stubs/) for the Bukkit API: the order in which listeners see an event, earliest first.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
