/*
 * Maps a typed command name to the main label of the server's registered command. It reaches the
 * command map by calling getCommandMap through reflection on the CraftBukkit server class. init
 * takes the version package from the server class's package name and warns when that version is
 * untested. It clears the disabled flag only if the method is found; while disabled, getCommand
 * returns an empty string.
 */
package me.fromgate.commandexpectation;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;

public class CommandsNMS {

	private static String [] tested_versions = {"v1_7_R3"};
	private static String obcPrefix = "org.bukkit.craftbukkit.";
	private static boolean disabled = true;
	private static boolean activated = false;

	private static String version = "";
	private static Class<?> CraftServer;	


	private static Method getCommandMap;


	public static void init(){
		if (activated) return;
		String pkg = Bukkit.getServer().getClass().getPackage().getName();
		String[] v = pkg.split("\\.");
		// A package such as org.bukkit.craftbukkit.v1_7_R3 splits into four parts, and the fourth
		// is the version; otherwise the unversioned prefix is kept.
		if (v.length == 4){ 
			version = v[3];
			obcPrefix = "org.bukkit.craftbukkit."+version+".";
		}
		isTestedInform();
		try {
			CraftServer = Class.forName(obcPrefix + "CraftServer"); 
			getCommandMap = CraftServer.getMethod("getCommandMap");
			disabled = false;
		}
		catch (Exception e){ log("Warning! This plugins is not compatible with "+Bukkit.getVersion()); }		
	}

	public static boolean isTestedVersion(){
		for (int i=0; i< tested_versions.length; i++) if (tested_versions[i].equalsIgnoreCase(version)) return true;
		return false;
	}
	
	public static void isTestedInform(){
		if (isTestedVersion()) return;
		log("Warning! This plugin was not tested with craftbukkit version "+Bukkit.getBukkitVersion());	
	}

	public static boolean isDisabled(){
		return disabled;
	}	

	public static String getCommand(String alias){
		if (disabled) return "";
		SimpleCommandMap commandMap;
		try {
			// The command map is fetched on every call, so commands registered later are found. If
			// the call fails, the class disables itself for good.
			commandMap = (SimpleCommandMap) getCommandMap.invoke(Bukkit.getServer());
		} catch (Exception e) {
			log("Failed to get command list. Plugin disabled.");
			disabled = true;
			return "";
		}
		for (Command command : commandMap.getCommands()){
			// The label is compared ignoring case, while aliases are matched against the
			// lower-cased name.
			if (command.getLabel().equalsIgnoreCase(alias)) return command.getLabel();
			if (command.getAliases().contains(alias.toLowerCase())) return command.getLabel();
		}
		return "";
	}
	
	public static void log(String logMessage){
		Bukkit.getLogger().info("[CommandExpectation] "+logMessage);
	}
}
