package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Bukkit API's server, not the real one. */
public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Player getPlayer(String name);

	void dispatchCommand(Player sender, String commandLine);

	Logger getLogger();

	String getVersion();

	String getBukkitVersion();
}
