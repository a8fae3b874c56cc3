package org.bukkit.event;

/** Stand-in for the Bukkit API's listener, not the real one: marks a class with event handlers. */
public interface Listener {
}
