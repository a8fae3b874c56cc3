/*
 * One pending command for one player: it records where the player stood and schedules the command
 * line to run after the delay. When the task fires it dispatches the line for the player if still
 * online, then removes itself from Delayer. playerMoved and cancel stop the task early.
 */
package me.fromgate.commandexpectation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ExpectedCommand {

	String command;
	String commandLine;
	String playerName;
	boolean allowMovement;
	Location typeLocation;
	BukkitTask task;
	
	public ExpectedCommand(String cmd, String cmdLine, Player player, long time, boolean allowMovement){
		this.command = cmd;
		this.commandLine = cmdLine;
		this.allowMovement = allowMovement;
		this.typeLocation = player.getLocation();
		this.playerName = player.getName();
		this.task = Bukkit.getScheduler().runTaskLater(CommandExpectation.getPlugin(), new Runnable(){
			@Override
			public void run() {
				Player player = Bukkit.getPlayer(playerName);
				if (player!=null&&player.isOnline()){
					// dispatchCommand expects the command line without the leading slash
					Bukkit.dispatchCommand(player, commandLine.substring(1));
					
					Bukkit.getScheduler().runTaskLater(CommandExpectation.getPlugin(), new Runnable(){
						@Override
						public void run() {
							// Clearing task before removeCommand keeps cancel from cancelling the
							// task that has already run; removal waits one tick, so the pair still
							// counts as delayed during that tick.
							task = null;
							Delayer.removeCommand(playerName, command);
						}
					}, 1);
				} else {
					task = null;
					Delayer.removeCommand(playerName, command);
				}
			}			
		}, CommandExpectation.getPlugin().timeToTicks(time));
	}

	public boolean playerMoved(Player player, Location to){
		if (allowMovement) return false;
		if (!playerName.equalsIgnoreCase(player.getName())) return false;
		if (typeLocation.distance(to)<=0.1) return false;
    	if (task!=null) task.cancel();
    	task = null;
		return true;
	}
	
	public void cancel(){
		if (task!=null) task.cancel();
    	task = null;
	}	
}
