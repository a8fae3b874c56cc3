/*
 * Config entry for one command: its delay time string and whether the player must stand still.
 */
package me.fromgate.commandexpectation;

public class DelayedCommand {

	String delayTime = "";
	boolean holdPostion = false;
	
	public DelayedCommand(String delayTime, boolean holdPosition){
		this.delayTime = delayTime;
		this.holdPostion = holdPosition;
	}
}
