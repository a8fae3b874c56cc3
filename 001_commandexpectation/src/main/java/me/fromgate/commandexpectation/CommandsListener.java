package me.fromgate.commandexpectation;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class CommandsListener implements Listener {

	private CommandExpectation getPlugin () {
        return CommandExpectation.getPlugin();
    }
	
    /**
     * Cancelled moves are skipped and never cancel a pending command.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event){
    	Delayer.playerMoved(event.getPlayer(), event.getTo());    	
    }
	
    /**
     * LOWEST priority runs this before other handlers, so the command is cancelled before they see
     * it.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
    	
    	// NMS-доступ к списку команд не работает
    	if (CommandsNMS.isDisabled()) return;    
    	
    	Player player = event.getPlayer();
    	// получаем команду из списка
    	String command = getPlugin().getPlayerCommand(event.getMessage());
    	
    	// такой команды нет в списке
    	if (command.isEmpty()) return;
    	
    	// право исключает конкретную команду или все команды для данного игрока:
    	// commanddelayer.ignore.<command> или commanddelayer.ignore
    	if (!getPlugin().debug)
    		if (event.getPlayer().hasPermission("commanddelayer.ignore."+command)||
    			event.getPlayer().hasPermission("commanddelayer.ignore")){
    		return;    		
    	}
    	
    	// Уже задержана, пусть уже выполняет или жлет указаное время
    	if (Delayer.isCommandDelayed(event.getPlayer(), command)){
    		event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',getPlugin().warningMessageExecuted));
    		event.setCancelled(true);
    		return;
    	}
    		
    	// Not null here, because getPlayerCommand only returns keys of this map.
    	DelayedCommand delayedCommand = getPlugin().commands.get(command); 
    	
    	// получаем строку времени команды
    	String timeStr = delayedCommand.delayTime;
    	
    	// нет времени - команду не трогаем
    	if (timeStr.isEmpty()) return;
    	
    	// получаем время в милисекундах
    	Long time = getPlugin().parseTime(timeStr);
    	
    	// если время равно нулю или отрицательное, значит 
    	// ошиблись при указании времени, трогать не будем
    	if (time<=0) return;
    	
    	// %time% shows the time string exactly as configured, not the parsed value.
    	event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getPlugin().warningMessage.replace("%time%", timeStr)));
    	
    	// отменяем комманду
    	event.setCancelled(true);
    	
    	// ставим задержку на комманду
    	Delayer.setCommandDelay(command, player, event.getMessage(), time, !delayedCommand.holdPostion);
     }
}
