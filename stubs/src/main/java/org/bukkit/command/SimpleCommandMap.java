package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the Bukkit API's command map, not the real one. */
public class SimpleCommandMap {
	private final List<Command> commands = new ArrayList<Command>();

	public void register(Command command) {
		commands.add(command);
	}

	public Collection<Command> getCommands() {
		return commands;
	}
}
