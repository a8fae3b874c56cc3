package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit API's static entry point, not the real one: it hands each call to the
 * server that the stand-in server set.
 */
public final class Bukkit {
	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	/** Finds online players only. */
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	/** Runs the command line, without its slash, directly: it raises no event. */
	public static void dispatchCommand(Player sender, String commandLine) {
		server.dispatchCommand(sender, commandLine);
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static String getVersion() {
		return server.getVersion();
	}

	public static String getBukkitVersion() {
		return server.getBukkitVersion();
	}
}
