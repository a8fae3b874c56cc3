/*
 * Finds the server's command map by reflection and resolves typed command names or aliases to the
 * main label of a registered command. init builds the versioned server package name, looks up
 * CraftServer.getCommandMap and clears the disabled flag only if both are found, and getCommand
 * returns an empty string while disabled. A failed invocation later sets the flag again, after
 * which the listener ignores all commands.
 */
package me.fromgate.commandexpectation;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;

public class CommandsNMS {
    private static String[] tested_versions = {"v1_7_R3","v1_8_R1","v1_8_R2"}; 
    private static String obcPrefix = "org.bukkit.craftbukkit.";
    /**
     * Starts true so nothing is delayed before init succeeds.
     */
    private static boolean disabled = true;
    private static boolean activated = false;
    private static String version = "";

    private static Class<?> CraftServer;
    private static Method getCommandMap;
    
    public static void init(){    	
    	if (activated) return;
    	String pkg = Bukkit.getServer().getClass().getPackage().getName();
    	String[] v = pkg.split("\\.");
    	// A package such as org.bukkit.craftbukkit.v1_8_R1 splits into four parts, the last being
    	// the version; otherwise the unversioned prefix stays.
    	if (v.length==4) {
    		version = v[3];
    		obcPrefix = "org.bukkit.craftbukkit."+version+".";    		
    	}
    	isTestedInform();
    	try {
			CraftServer = Class.forName(obcPrefix+"CraftServer");
			getCommandMap = CraftServer.getMethod("getCommandMap");
			disabled = false;
		} catch (Exception e) {
			CommandsNMS.log("Warning! This plugins is not compatible with "+ Bukkit.getVersion());
		}
    }
    
	public static boolean isTestedVersion(){    	
    	for (int i = 0; i < tested_versions.length; i++) if (tested_versions[i].equalsIgnoreCase(version)) return true;
    	return false;
    }
    
	public static void isTestedInform(){    	
    	if (isTestedVersion()) return;
    	CommandsNMS.log("Warning! This plugin was not tested with craftbukkit version "+ Bukkit.getBukkitVersion());
    }
    
    public static boolean isDisabled(){
    	return disabled;
    }
    
    public static String getCommand(String alias){
    	if (disabled) return "";
		SimpleCommandMap commandMap;
		try {
			commandMap = (SimpleCommandMap) getCommandMap.invoke(Bukkit.getServer());
		} catch (Exception e) {
			log("Failed to get command list. Plugin disabled.");
			disabled = true;
			return "";
		}		    	
        // Labels match case-insensitively, aliases by the lowercased name, and the first command
        // that matches wins.
        for (Command cmd : commandMap.getCommands()) {
            if (cmd.getLabel().equalsIgnoreCase(alias)) return cmd.getLabel();
        	if (cmd.getAliases().contains(alias.toLowerCase())) return cmd.getLabel();
        }
        return "";
    }
    
	
   	public static void log (String logMessage){
		Bukkit.getLogger().info("[CommandExpectation] "+logMessage);
	}
   	
}
