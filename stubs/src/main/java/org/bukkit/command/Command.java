package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Bukkit API's command, not the real one: a label and its aliases. */
public class Command {
	private final String label;
	private final List<String> aliases = new ArrayList<String>();

	/** Aliases are stored in lower case. */
	public Command(String label, List<String> aliases) {
		this.label = label;
		for (String alias : aliases) this.aliases.add(alias.toLowerCase());
	}

	public String getLabel() {
		return label;
	}

	public List<String> getAliases() {
		return aliases;
	}
}
