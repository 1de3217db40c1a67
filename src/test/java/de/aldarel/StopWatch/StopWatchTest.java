/*
 * Drives the plug-in end to end through Server.run: each test joins its input lines with newlines,
 * feeds them in as UTF-8 bytes and compares the printed lines with what is expected. run returns
 * every printed line, and chat also drops the first and last ones. One test instead calls
 * GetTimeString directly by reflection.
 */
package de.aldarel.StopWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

/**
 * Each test types its lines at the stand-in server, which loads the plug-in from plugin.yml.
 */
class StopWatchTest {

	/**
	 * With no lines the input is empty, so the server only enables and then disables the plug-in.
	 */
	static List<String> run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
		Server.run(new ByteArrayInputStream(in), new PrintStream(out, true, StandardCharsets.UTF_8));
		// lines() drops the final empty line left by the last println, so no blank entry appears.
		return out.toString(StandardCharsets.UTF_8).lines().toList();
	}

	/**
	 * What the players and the console are sent, without the log lines of onEnable and onDisable.
	 */
	static List<String> chat(String... lines) throws Exception {
		List<String> out = run(lines);
		// This assumes onEnable and onDisable each log exactly one line; with fewer than two lines
		// in total, subList throws.
		return out.subList(1, out.size() - 1);
	}

	@Test
	void loadEnablesAndDisables() throws Exception {
		assertEquals(List.of("[INFO] StopWatch v1.0 by Quillmere enabled", "[INFO] StopWatch disabled"), run());
	}

	@Test
	void bannerShowsVersion() throws Exception {
		assertEquals(List.of("[Steve] §dStopWatch v1.0 by Quillmere", "[Steve] §dType /sw help for help"), chat("Steve /sw"));
	}

	@Test
	void helpListsCommands() throws Exception {
		assertEquals(List.of("[Steve] §dStopWatch Commands:", "[Steve] §d/sw start [name] //Starts a stopwatch",
				"[Steve] §d/sw stop [name] //Stops a stopwatch", "[Steve] §d/sw read [name] //Reads the time from a stopwatch",
				"[Steve] §d/sw list //Lists all stopwatches"), chat("Steve /sw help"));
	}

	@Test
	void startRefusesRunningWatch() throws Exception {
		// Leaving out the name means the watch called default, and a second start is refused while
		// that watch runs.
		assertEquals(List.of("[Steve] §aStopwatch default started", "[Steve] §cStopwatch default is alredy started"),
				chat("Steve /sw start", "Steve /sw start"));
	}

	@Test
	void stopStopsOnceAndOnlyStarted() throws Exception {
		// A stop prints the elapsed time on its own line, here 0s because under a second shows as
		// 0s.
		assertEquals(List.of("[Steve] §cStopwatch lap is not started", "[Steve] §aStopwatch lap started",
				"[Steve] §aStopwatch lap stopped", "[Steve] 0s", "[Steve] §cStopwatch lap is alredy stopped"),
				chat("Steve /sw stop lap", "Steve /sw start lap", "Steve /sw stop lap", "Steve /sw stop lap"));
	}

	@Test
	void readShowsState() throws Exception {
		assertEquals(List.of("[Steve] §cStopwatch default is not started", "[Steve] §aStopwatch default started",
				"[Steve] default: 0s (running)", "[Steve] §aStopwatch default stopped", "[Steve] 0s", "[Steve] default: 0s (stopped)"),
				chat("Steve /sw read", "Steve /sw start", "Steve /sw read", "Steve /sw stop", "Steve /sw read default"));
	}

	@Test
	void listKeepsCreationOrder() throws Exception {
		// subList(4, 7) skips the two start lines, the stop line and its time line; b comes before
		// a, so the list follows creation order.
		assertEquals(List.of("[Steve] Stopwatch list:", "[Steve] b: 0s (stopped)", "[Steve] a: 0s (running)"),
				chat("Steve /sw start b", "Steve /sw start a", "Steve /sw stop b", "Steve /sw list").subList(4, 7));
	}

	@Test
	void wrongArgument() throws Exception {
		assertEquals(List.of("[Steve] §cWrong argument. Type /sw help for help"), chat("Steve /sw bogus"));
	}

	@Test
	void consoleIsNoPlayer() throws Exception {
		// No slash on the second word makes this a console line, so the sender is not a Player.
		assertEquals(List.of("You aren't a player"), chat("sw start"));
	}

	@Test
	void capCountsOnlyNewNames() throws Exception {
		// Seven new names hit the cap of six, but restarting 6 reuses an existing name and is
		// allowed.
		List<String> out = chat("Steve /sw start 1", "Steve /sw start 2", "Steve /sw start 3", "Steve /sw start 4",
				"Steve /sw start 5", "Steve /sw start 6", "Steve /sw start 7", "Steve /sw stop 6", "Steve /sw start 6");
		assertEquals(List.of("[Steve] §aStopwatch 6 started", "[Steve] §cYou can only have 6 stopwatches",
				"[Steve] §aStopwatch 6 stopped", "[Steve] 0s", "[Steve] §aStopwatch 6 restarted"), out.subList(5, 10));
	}

	@Test
	void namesIgnoreCaseAndPlayersKeepTheirOwn() throws Exception {
		// STEVE reaches Steve's watch Lap by typing LAP, so both names match regardless of case,
		// while Alex sees only an empty list.
		assertEquals(List.of("[Steve] §aStopwatch Lap started", "[STEVE] Lap: 0s (running)", "[Alex] Stopwatch list:"),
				chat("Steve /sw start Lap", "STEVE /sw read LAP", "Alex /sw list"));
	}

	@Test
	void timeStringFollowsItsComment() throws Exception {
		Method format = StopWatch.class.getDeclaredMethod("GetTimeString", long.class);
		format.setAccessible(true);
		StopWatch plugin = new StopWatch();
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one each of day, hour, minute
		// and second.
		assertEquals("1d 1h 1m 1s", format.invoke(plugin, 90061000L));
		// Zero days are left out, but zero minutes and seconds below a nonzero hour are kept.
		assertEquals("1h 0m 0s", format.invoke(plugin, 3600000L));
		assertEquals("0s", format.invoke(plugin, 999L));
	}
}
