package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for the Bukkit API's event, not the real one: a player typed a line starting with "/". */
public class PlayerCommandPreprocessEvent extends Event {
	private final Player player;
	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	/** The whole typed line, slash included. */
	public String getMessage() {
		return message;
	}
}
