/*
 * Static registry of pending delayed commands, at most one per player and command, keyed by player
 * name and command name. setCommandDelay refuses a second entry for the same pair. Entries leave
 * through removeCommand, which cancels their task and is called when a task finishes or when
 * playerMoved finds a pending command broken by movement.
 */
package me.fromgate.commandexpectation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class Delayer {

	Map<BukkitTask,String> taskUnmove = new HashMap<BukkitTask, String>();
	private static Map <String, ExpectedCommand> delayedCommand = new HashMap<String, ExpectedCommand>();
	
	private static String getKey(String playerName, String command){
		// Player p1 and command home give "p1:cmd:home".
		return playerName.concat(":cmd:").concat(command);
	}
	
	private static String getKey(Player player, String command) {
		return getKey(player.getName(),command);
	}

	public static boolean isCommandDelayed(Player player, String command){
		return isCommandDelayed(player.getName(), command);
		
	}

	private static boolean isCommandDelayed(String playerName, String command){
		return delayedCommand.containsKey(getKey(playerName, command));
	}
	
	public static boolean setCommandDelay(String command, Player player, String commandLine, Long time, boolean moveAllow){
		if (isCommandDelayed(player,command)) return false;
		ExpectedCommand expCmd = new ExpectedCommand(command, commandLine,player, time,moveAllow);
		delayedCommand.put(getKey(player,command),expCmd);
		return true;
	}
	
	public static void playerMoved(Player player, Location to) {
		List <String> toRemove = new ArrayList <String>();
		// Cancelled commands are collected first and removed after the loop, since removing
		// entries while iterating the map's values would fail.
		for (ExpectedCommand cmd: delayedCommand.values()){
			if (cmd.playerMoved(player, to)){ 
				toRemove.add(cmd.command);
			}
		}
		for (String cmd : toRemove) {
			removeCommand(player.getName(), cmd);
			// One cancel message is sent per command cancelled.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', CommandExpectation.getPlugin().warningMessageCancel));
		}
	}

	public static void removeCommand (String playerName, String command){
		String key = getKey(playerName, command);
		if (!delayedCommand.containsKey(key)) return;
		ExpectedCommand cmd = delayedCommand.get(key);
		cmd.cancel();
		delayedCommand.remove(key);
	}
	
	
}
