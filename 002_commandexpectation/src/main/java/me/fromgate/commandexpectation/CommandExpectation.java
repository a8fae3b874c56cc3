/*
 * Delays selected player commands. On enable, loadCfg reads each command's delay and hold-position
 * setting into the commands map, and saveCfg writes them back; the plugin then registers its
 * listeners and initialises CommandsNMS. When a typed command resolves to a configured one,
 * onCommand cancels it, warns the player and schedules the same message to run as that player
 * after the parsed delay. For hold-position commands the task is stored in taskUnmove, and
 * onPlayerMove cancels all of that player's pending tasks when they move.
 */
package me.fromgate.commandexpectation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class CommandExpectation extends JavaPlugin implements Listener {

	String warningMessage = "&6Your command will be executed after &e%time%";
	String warningMessageCancel = "&cYou moved! Command executiong canceled!";

	/**
	 * Keyed by the command name as written under the commands section; filled by loadCfg and only
	 * read afterwards.
	 */
	Map<String, DelayedCommand> commands = new HashMap<String, DelayedCommand>();
	/**
	 * Maps each pending hold-position task to its player's name, so one name can appear under
	 * several tasks.
	 */
	Map <BukkitTask,String> taskUnmove = new HashMap<BukkitTask, String>();

	@Override
	public void onEnable(){

		loadCfg();
		// Saving right after loading writes the defaults, such as 10s and false, for any key
		// missing from the file.
		saveCfg();

		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		// CommandsNMS starts out disabled, so onCommand ignores every command until this succeeds.
		CommandsNMS.init();

	}

	public void loadCfg(){
		warningMessage = getConfig().getString("warning-message.command-delayed",warningMessage);
		warningMessageCancel = getConfig().getString("warning-message.command-canceled", warningMessageCancel);

		// Keys are read deeply, so every section under commands becomes an entry; commands.home
		// gives the key home.
		for (String key : getConfig().getKeys(true)){
			if (!key.startsWith("commands.")) continue;
			if (!getConfig().isConfigurationSection(key)) continue;
			String command = key.replaceFirst("commands.", "");
			String delay = getConfig().getString(key + ".time", "10s");
			boolean hold = getConfig().getBoolean(key + ".hold-position", false);
			DelayedCommand delayCommand = new DelayedCommand(delay,hold);
			commands.put(command, delayCommand);
		}
	}

	public void saveCfg(){
		getConfig().set("warning-message.command-delayed", warningMessage);
		getConfig().set("warning-message.command-canceled", warningMessageCancel);
		for (String command : commands.keySet()){
			getConfig().set("commands."+command+".time", commands.get(command).delayTime);
			getConfig().set("commands."+command+".hold-position", commands.get(command).holdPostion);
		}
		saveConfig();
	}

	/**
	 * Returns the first space-separated word without its leading character, so "/home set" gives
	 * "home".
	 */
	public String getCommandFromLine(String commandLine){
		if (commandLine.isEmpty()) return "";
		String[] ln = commandLine.split(" ");
		if (ln.length == 0) return "";
		return ln[0].substring(1);
	}

	public String getPlayerCommand(String message){
		if (message.isEmpty()) return "";   // Проверяем сообщение, не пустое ли оно?
		// Both the typed word and each configured name are resolved to the registered command's
		// main label. An alias therefore matches a config entry written under the main name or
		// under another alias, and the config key is returned.
		final String messageCommand = CommandsNMS.getCommand(getCommandFromLine(message));
		if (messageCommand.isEmpty()) return "";
		for (String command : commands.keySet()){
			final String listedCommand = CommandsNMS.getCommand(command); 
			if (messageCommand.equalsIgnoreCase(listedCommand)) return command;			
		}
		return "";
	}


	@EventHandler (priority = EventPriority.NORMAL, ignoreCancelled=true)
	public void onPlayerMove (PlayerMoveEvent event){
		// A zero distance, as when only the view turns, does not count as moving.
		if (event.getFrom().distance(event.getTo())==0) return;
		if (!taskUnmove.containsValue(event.getPlayer().getName())) return;
		event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',warningMessageCancel));
		// Every pending task of this player is cancelled and removed, not only the first.
		Iterator<Map.Entry<BukkitTask, String>> iterator = taskUnmove.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<BukkitTask, String> entry = iterator.next();
			if (!event.getPlayer().getName().equals(entry.getValue())) continue;
			entry.getKey().cancel();
			iterator.remove();
		}
	}	

	/**
	 * LOWEST priority lets this handler cancel the command before handlers with higher priorities
	 * see it.
	 */
	@EventHandler (priority = EventPriority.LOWEST, ignoreCancelled=true)
	public void onCommand(PlayerCommandPreprocessEvent event) { // Устанавливаем функцию для события PlayerCommandPreprocessEvent 
		if (CommandsNMS.isDisabled()) return;
		String command = getPlayerCommand(event.getMessage());
		if (command.isEmpty()) return;
		// Either the per-command node or the general node lets the command run at once.
		if (event.getPlayer().hasPermission("commanddelayer.ignore."+command)
				||event.getPlayer().hasPermission("commanddelayer.ignore")) return;
		DelayedCommand delayedCommand = commands.get(command);
		String timeStr = delayedCommand.delayTime;
		if (timeStr.isEmpty()) return;
		// For example, "1:30" gives 90000 ms; an unparsable string gives 0, and the command then
		// runs normally.
		Long time = parseTime(timeStr);
		if (time<=0) return;
		event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',warningMessage.replace("%time%", timeStr)));		
		final Player player = event.getPlayer();   // Указываем переменную player для события PlayerCommandPreprocessEvent event
		final String newCommandMessage = event.getMessage();    // Заносим сообщение игрока (команду) в переменную 
		event.setCancelled(true);    // Отменяем немедленное выполнение команды
		BukkitTask task = Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				// If the player has logged off by then, the command is dropped.
				if (!player.isOnline()) return;
				// The message's leading slash is dropped before dispatching.
				Bukkit.dispatchCommand(player,newCommandMessage.substring(1));    // Выполняем команду от имени игрока
			}
		}, timeToTicks(time));
		if(delayedCommand.holdPostion){
			taskUnmove.put(task, event.getPlayer().getName());
			// One tick after the command runs, this removes the entry so later moves cancel
			// nothing; the check is needed because a move may already have removed it.
			Bukkit.getScheduler().runTaskLater(this, new Runnable() {
				@Override
				public void run() {
					if (taskUnmove.containsKey(task)) taskUnmove.remove(task);
				}
			}, timeToTicks(time)+1);
		}
	}



	/**
	 * Accepts plain seconds, m:ss or mm:ss, h:mm:ss with hours 0-23, or a number with the suffix
	 * ms, h, m, s or t (50 ms each). Any other form gives 0. For example, "2m" gives 120000.
	 */
	public Long parseTime(String time){
		int hh = 0;
		int mm = 0;
		int ss = 0;
		int tt = 0;
		int ms = 0;
		if (isInteger(time)){
			ss = Integer.parseInt(time);
		} else if (time.matches("^[0-5]?[0-9]:[0-5][0-9]$")){
			String[] ln = time.split(":");
			if (isInteger(ln[0])) mm = Integer.parseInt(ln[0]);
			if (isInteger(ln[1])) ss = Integer.parseInt(ln[1]);
		} else if (time.matches("^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]$")){
			String[] ln = time.split(":");
			if (isInteger(ln[0])) hh = Integer.parseInt(ln[0]);
			if (isInteger(ln[1])) mm = Integer.parseInt(ln[1]);
			if (isInteger(ln[2])) ss = Integer.parseInt(ln[2]);
		} else if (time.endsWith("ms")){
			String s = time.replace("ms", "");
			if (isInteger(s)) ms = Integer.parseInt(s);
		} else if (time.endsWith("h")){
			String s = time.replace("h", "");
			if (isInteger(s)) hh = Integer.parseInt(s);
		} else if (time.endsWith("m")){
			String s = time.replace("m", "");
			if (isInteger(s)) mm = Integer.parseInt(s);
		} else if (time.endsWith("s")){
			String s = time.replace("s", "");
			if (isInteger(s)) ss = Integer.parseInt(s);
		} else if (time.endsWith("t")){
			String s = time.replace("t", "");
			if (isInteger(s)) tt = Integer.parseInt(s);
		}
		// The sum is computed in int and only then widened to long.
		return (long)(hh*60*60*1000+mm*60*1000+ss*1000+tt*50+ms);
	}	

	public boolean isInteger (String str) {
		// Accepts only digits, so signs, spaces and the empty string fail.
		return str.matches("[0-9]+[0-9]*");
	}

	public Long timeToTicks(Long time){
		// Converts at 50 ms per tick, with at least one tick: 10000 ms gives 200 ticks and 30 ms
		// gives 1.
		return Math.max(1L, time/50L);
	}

	/**
	 * The delay stays as the configured text so it can be shown in the warning and saved
	 * unchanged.
	 */
	public class DelayedCommand{
		String delayTime = "";
		boolean holdPostion = false;
		public DelayedCommand(String delayTime, boolean holdPosition){
			this.delayTime = delayTime;
			this.holdPostion = holdPosition;
		}
	}
}
