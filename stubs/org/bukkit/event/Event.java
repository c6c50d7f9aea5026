// Stand-in (stubs/) for the Bukkit API: what the server fires to the registered listeners.
package org.bukkit.event;

public abstract class Event {
}
