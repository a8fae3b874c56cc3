/*
 * Tests the CommandExpectation plug-in end to end: start writes config.yml into a fresh temporary
 * plugins folder, loads the compiled plug-in into a new CraftServer and registers three commands,
 * then type plays lines and returns everything printed since the last read. start must run before
 * type, which feeds the server that start set, and a second start builds a server with no players
 * online.
 */
package me.fromgate.commandexpectation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_8_R1.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives this part in the stand-in server, loaded from target/classes, by typed lines. */
class CommandExpectationTest {
	private static final String CONFIG = "commands:\n  home:\n    time: 5s\n  spawn:\n    time: \"1:30\"\n    hold-position: true\n";
	private static final String DELAYED = "[Steve] §6Your command will be executed after §e";
	private static final String CANCELED = "[Steve] §cYou moved! Command executiong canceled!\n";

	/**
	 * configFile assumes the plugin.yml name is CommandExpectation, since load gives the plug-in
	 * that subfolder as its data folder.
	 */
	@TempDir
	File plugins;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
	private CraftServer server;

	private File configFile() {
		return new File(plugins, "CommandExpectation/config.yml");
	}

	/**
	 * Writes config.yml unless it is null, starts the part, registers home (alias h), spawn and
	 * other, and returns what the start printed.
	 */
	private String start(String config, CraftServer server) throws Exception {
		if (config != null) {
			configFile().getParentFile().mkdirs();
			Files.writeString(configFile().toPath(), config);
		}
		this.server = server;
		server.load(new File("target/classes"));
		server.handle("command home h");
		server.handle("command spawn");
		// No reset happens before this, so the result also holds what load and both registrations
		// printed.
		return type("command other");
	}

	private String start(String config) throws Exception {
		return start(config, new CraftServer(out, plugins));
	}

	/** Plays the lines and returns what they printed. */
	private String type(String... lines) {
		for (String line : lines) server.handle(line);
		String printed = output.toString(StandardCharsets.UTF_8);
		output.reset();
		return printed;
	}

	@Test
	void startWritesMessagesAndCommandsBack() throws Exception {
		// Even on this compatible server, the start is expected to warn that the version was not
		// tested.
		assertTrue(start("commands:\n  home:\n    time: 5s\n  spawn:\n    hold-position: true\n")
				.contains("[CommandExpectation] Warning! This plugin was not tested with craftbukkit version "));
		String written = Files.readString(configFile().toPath());
		// The rewrite adds each missing key after the existing ones, so home gains hold-position
		// false and spawn gains time 10s.
		assertTrue(written.contains("  home:\n    time: 5s\n    hold-position: false\n"), written);
		assertTrue(written.contains("  spawn:\n    hold-position: true\n    time: 10s\n"), written);

		assertTrue(configFile().delete());
		start(null);
		// With no file, only the two warning-message defaults are written, with no commands
		// section.
		assertEquals("warning-message:\n  command-delayed: '&6Your command will be executed after &e%time%'\n"
				+ "  command-canceled: '&cYou moved! Command executiong canceled!'\n", Files.readString(configFile().toPath()));
	}

	@Test
	void listedCommandRunsAfterItsDelayWithItsArguments() throws Exception {
		start(CONFIG);
		// 5s is 5000 ms, or 100 ticks at the 50 ms a tick that timeToTicks(1500) being 30 implies;
		// the task is due at tick 100, so 99 waits run nothing and the next one runs /h bed with
		// its argument.
		assertEquals(DELAYED + "5s\n", type("join Steve", "chat Steve /h bed", "wait 99"));
		assertEquals("Steve ran /h bed\n", type("wait 1"));
	}

	@Test
	void unlistedOrUntimedCommandsRunAtOnceAndAnAliasKeyMatches() throws Exception {
		// The key h is home's alias, yet /home is delayed; an empty time and a time of 0 let their
		// commands run at once.
		start("commands:\n  h: {time: 2t}\n  spawn: {time: ''}\n  other: {time: 0}\n");
		assertEquals(DELAYED + "2t\n", type("join Steve", "chat Steve /home"));
		assertEquals("Steve ran /spawn\nSteve ran /other\n", type("chat Steve /spawn", "chat Steve /other"));
		assertEquals("Steve ran /home\n", type("wait 2"));

		start("commands:\n  home: {time: soon}\n");
		assertEquals("Steve ran /home\n", type("join Steve", "chat Steve /home"));
	}

	@Test
	void parseTimeReadsEachFormatAndTicksAreAtLeastOne() {
		CommandExpectation plugin = new CommandExpectation();
		assertEquals(90000L, plugin.parseTime("90"));
		assertEquals(90000L, plugin.parseTime("1:30"));
		assertEquals(90000L, plugin.parseTime("01:30"));
		// 3600 + 120 + 3 seconds gives 3723000 ms.
		assertEquals(3723000L, plugin.parseTime("1:02:03"));
		assertEquals(250L, plugin.parseTime("250ms"));
		assertEquals(7200000L, plugin.parseTime("2h"));
		assertEquals(180000L, plugin.parseTime("3m"));
		assertEquals(5000L, plugin.parseTime("5s"));
		assertEquals(1000L, plugin.parseTime("20t"));
		assertEquals(0L, plugin.parseTime("1.5s"));
		assertEquals(0L, plugin.parseTime("24:00:00"));
		assertEquals(30L, plugin.timeToTicks(1500L));
		assertEquals(1L, plugin.timeToTicks(20L));
	}

	@Test
	void movingAwayCancelsEveryHeldCommandWithOneMessage() throws Exception {
		start(CONFIG + "  other:\n    time: 10t\n    hold-position: true\n");
		// One move drops both held commands, yet the cancel message prints once.
		assertEquals(DELAYED + "1:30\n" + DELAYED + "10t\n" + CANCELED,
				type("join Steve", "chat Steve /spawn", "chat Steve /other", "move Steve 2 0 0"));
		assertEquals("", type("wait 1800"));
	}

	@Test
	void movesThatDoNotCancel() throws Exception {
		start(CONFIG);
		type("join Steve", "join Alex", "chat Steve /home", "move Steve 5 0 0", "chat Steve /spawn");
		// /spawn was typed at 5 0 0, so a move to that same point keeps it; Alex, who waits for
		// nothing, cancels nothing.
		assertEquals("", type("move Steve 5 0 0", "move Alex 9 0 0"));
		// home is due at tick 100 and spawn at tick 1800, so this one wait runs both, home first.
		assertEquals("Steve ran /home\nSteve ran /spawn\n", type("wait 1800"));
		assertEquals("", type("wait 1", "move Steve 0 0 0"));
	}

	@Test
	void ignorePermissionsSkipTheWait() throws Exception {
		start(CONFIG);
		assertEquals("Alex ran /home\n", type("join Alex commanddelayer.ignore.home", "chat Alex /home"));
		assertTrue(type("chat Alex /spawn").startsWith("[Alex] §6Your command will be executed"));
		assertEquals("Bob ran /spawn\n", type("join Bob commanddelayer.ignore", "chat Bob /spawn"));
	}

	@Test
	void playerWhoLeftRunsNothing() throws Exception {
		start(CONFIG);
		type("join Steve", "chat Steve /home");
		assertEquals("", type("quit Steve", "wait 100"));
	}

	@Test
	void incompatibleServerLetsEveryCommandPass() throws Exception {
		assertTrue(start(CONFIG, new CraftServer(out, plugins) {
		}).contains("[CommandExpectation] Warning! This plugins is not compatible with "));
		assertEquals("Steve ran /home\n", type("join Steve", "chat Steve /home"));
	}
}
