package org.bukkit.craftbukkit.v1_8_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a CraftBukkit server, not the real one. It loads plug-ins through their plugin.yml
 * and plays typed lines, one action a line: command, join, quit, chat, move and wait (see the
 * README). Messages to players, commands run and the log all print to one stream.
 */
public class CraftServer implements Server {
	private final PrintStream out;
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final Map<String, CraftPlayer> players = new HashMap<String, CraftPlayer>();
	private final Logger logger = Logger.getAnonymousLogger();

	public CraftServer(PrintStream out, File pluginsFolder) {
		this.out = out;
		this.pluginsFolder = pluginsFolder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
	}

	/** Loads each plug-in jar named, then plays the lines of standard input until it ends. */
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		CraftServer server = new CraftServer(out, new File("plugins"));
		for (String jar : args) server.load(new File(jar));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				out.println("Error: " + e);
			}
		}
	}

	/** Loads a plug-in jar, or a folder of its classes, with a class loader of its own, and enables it. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, CraftServer.class.getClassLoader()) {
			// The plug-in's own classes come first, so that each load has its own.
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null) return loaded;
					try {
						return findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	/** Plays one typed line. */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		List<String> rest = Arrays.asList(words).subList(Math.min(2, words.length), words.length);
		switch (words[0]) {
			case "" -> { }
			case "command" -> commandMap.register(new Command(words[1], rest));
			case "join" -> players.put(words[1], new CraftPlayer(words[1], rest));
			case "quit" -> players.remove(player(words[1]).getName()).online = false;
			case "chat" -> chat(player(words[1]), line.trim().split("\\s+", 3)[2]);
			case "move" -> move(player(words[1]), new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			case "wait" -> {
				for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) scheduler.tick();
			}
			default -> out.println("Unknown action: " + words[0]);
		}
	}

	private CraftPlayer player(String name) {
		CraftPlayer player = players.get(name);
		if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
		return player;
	}

	/** A line starting with "/" is a command: it runs only if no handler cancelled its event. */
	private void chat(CraftPlayer player, String text) {
		if (!text.startsWith("/")) {
			out.println("<" + player.getName() + "> " + text);
			return;
		}
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) dispatchCommand(player, text.substring(1));
	}

	private void move(CraftPlayer player, Location to) {
		PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) player.location = to;
	}

	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}

	@Override
	public void dispatchCommand(Player sender, String commandLine) {
		// This stub only prints that the command ran, running no executor and returning nothing,
		// unlike CraftBukkit, whose dispatchCommand executes the command and returns whether one
		// was found.
		String label = commandLine.split(" ")[0];
		for (Command command : commandMap.getCommands()) {
			if (command.getLabel().equalsIgnoreCase(label) || command.getAliases().contains(label.toLowerCase())) {
				out.println(sender.getName() + " ran /" + commandLine);
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Player getPlayer(String name) {
		// Only an exact, case-sensitive name is found here, unlike CraftBukkit, which falls back
		// to a case-insensitive prefix match among online players.
		return players.get(name);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public String getVersion() {
		// A fixed text here, unlike CraftBukkit, which reports the running server's own version.
		return "stand-in server (MC: 1.8)";
	}

	@Override
	public String getBukkitVersion() {
		return "1.8-R0.1-stand-in";
	}

	private class CraftPlayer implements Player {
		private final String name;
		private final List<String> permissions;
		private Location location = new Location(0, 0, 0);
		private boolean online = true;

		CraftPlayer(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public boolean isOnline() {
			return online;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}
	}
}
