/*
 * Plugin entry point holding the settings and helpers the other classes read through the static
 * getPlugin. Enabling loads messages and per-command delay settings, writes them back, registers
 * the listener and starts the reflective command-map lookup. The listener matches a typed line
 * with getPlayerCommand, converts its time with parseTime and passes the milliseconds to Delayer,
 * and the scheduled tasks turn them into ticks with timeToTicks.
 */
package me.fromgate.commandexpectation;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandExpectation extends JavaPlugin implements Listener {
	/**
	 * When true, the listener skips the ignore permission checks.
	 */
	boolean debug = false;
	String warningMessage = "&6Your command will be executed after &e%time%";
	String warningMessageCancel = "&cYou moved! Command executiong canceled!";
	String warningMessageExecuted = "&cYou are already waiting for this command!";
	Map <String,DelayedCommand> commands = new HashMap<String,DelayedCommand>();
	
    
    private static CommandExpectation instance; 

    public static CommandExpectation getPlugin () {
        return instance;
    }
    
	public void onEnable(){
		// Set first because the listener and ExpectedCommand reach the plugin only through
		// getPlugin.
		instance = this;
		loadCfg();
		// Runs after loadCfg, so the file keeps the loaded values and gains defaults for absent
		// keys.
		saveCfg();
		this.getServer().getPluginManager().registerEvents(new CommandsListener(), this);
		CommandsNMS.init();
	}	
	
	
	public void loadCfg(){		
		this.warningMessage = this.getConfig().getString("warning-message.command-delayed", warningMessage);	
		this.warningMessageCancel = this.getConfig().getString("warning-message.command-canceled", warningMessageCancel);	
		this.warningMessageExecuted = this.getConfig().getString("warning-message.command-twice", warningMessageExecuted);
		for (String key : this.getConfig().getKeys(true)){
			// Only sections under commands become entries; time defaults to 10s and hold-position
			// to false.
			if (key.startsWith("commands.")&&this.getConfig().isConfigurationSection(key)){
				String command = key.replaceFirst("commands.", "");
				String delay = this.getConfig().getString(key+".time","10s");
				boolean hold = this.getConfig().getBoolean(key+".hold-position",false);
				DelayedCommand delayCommand = new DelayedCommand(delay, hold);
				commands.put(command,delayCommand);
			}			
		}
	}

	public void saveCfg(){
		this.getConfig().set("warning-message.command-delayed", warningMessage);
		this.getConfig().set("warning-message.command-canceled", warningMessageCancel);	
		this.getConfig().set("warning-message.command-twice", warningMessageExecuted);
		for (String command : commands.keySet()){
			this.getConfig().set("commands."+command+".time", commands.get(command).delayTime);
			this.getConfig().set("commands."+command+".hold-position", commands.get(command).holdPostion);
	
		}
				
		saveConfig();
	}
	
	public String getCommandFromLine(String commandLine){
		if (commandLine.isEmpty()) return "";
		String[] ln = commandLine.split(" ");
		if (ln.length==0) return "";
		// Drops the slash from the first word: "/home set" gives "home".
		return ln[0].substring(1);
	}
	
	public String getPlayerCommand(String message){
		if (message.isEmpty()) return "";
		// The typed word and each configured key are both resolved to the main label of a
		// registered command, so a registered alias matches its configured key; no match gives an
		// empty string.
		String messageCommand = CommandsNMS.getCommand(getCommandFromLine(message));
		if (messageCommand.isEmpty()) return "";
		for (String command : commands.keySet()){
			String listedCommand = CommandsNMS.getCommand(command);
			if (messageCommand.equalsIgnoreCase(listedCommand)) return command;
		}
		
		return "";
	}
	
	
	public Long parseTime(String time){
		int hh = 0;
		int mm = 0;
		int ss = 0;
		int tt = 0;
		int ms = 0;
		
		// A bare number means seconds, and the colon forms are m:ss and h:mm:ss, so "1:30" gives
		// 90000 ms.
		if (isInteger(time)) ss = Integer.parseInt(time);
		else if (time.matches("^[0-5]?[0-9]:[0-5][0-9]$")) {
			String[] ln = time.split(":");
			if (isInteger(ln[0])) mm = Integer.parseInt(ln[0]);
			if (isInteger(ln[1])) ss = Integer.parseInt(ln[1]);
		}
		else if (time.matches("^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]$")) {
			String[] ln = time.split(":");
			if (isInteger(ln[0])) hh = Integer.parseInt(ln[0]);
			if (isInteger(ln[1])) mm = Integer.parseInt(ln[1]);
			if (isInteger(ln[2])) ss = Integer.parseInt(ln[2]);
		}
		else if (time.endsWith("ms")) {
			String s = time.replace("ms", "");
			if (isInteger(s)) ms = Integer.parseInt(s);
		}
		else if (time.endsWith("h")) {
			String s = time.replace("h", "");
			if (isInteger(s)) hh = Integer.parseInt(s);
		}
		else if (time.endsWith("m")) {
			String s = time.replace("m", "");
			if (isInteger(s)) mm = Integer.parseInt(s);
		}
		else if (time.endsWith("s")) {
			String s = time.replace("s", "");
			if (isInteger(s)) ss = Integer.parseInt(s);
		}		
		else if (time.endsWith("t")) {
			String s = time.replace("t", "");
			if (isInteger(s)) tt = Integer.parseInt(s);
		}		
		// Unparsable input leaves all parts zero and gives 0, which the listener treats as no
		// delay; "20t" gives 20*50 = 1000 ms.
		return (long)(hh*3600*1000+mm*60*1000+ss*1000+tt*50+ms);
	}
	
	public boolean isInteger(String str){
		return str.matches("[0-9]+[0-9]*");
	}
	
	public Long timeToTicks (Long time){
		// At least one tick: 90000 ms gives 1800 ticks, and 30 ms gives 1.
		return Math.max(1,time/50);
	}
}
