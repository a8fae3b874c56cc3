package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for the Bukkit API's player, not the real one. */
public interface Player {
	String getName();

	Location getLocation();

	boolean isOnline();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
