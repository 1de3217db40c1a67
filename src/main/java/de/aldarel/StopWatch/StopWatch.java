/*
 * Keeps named, per-player stopwatches in memory and drives them through the /sw command. onCommand
 * finds or creates the caller's session with getSession, then acts on the first argument: start,
 * stop, read, list or help. Stopwatches are found by name, ignoring case, through list indexOf and
 * contains, which depend on the overridden equals methods. Elapsed times are turned into text by
 * GetTimeString.
 */
package de.aldarel.StopWatch;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StopWatch extends JavaPlugin {

	private class Session {

		public String user;
		public ArrayList<StopWatchData> stopWatches = new ArrayList<StopWatchData>();

		public Session(Player player) {
			user = player.getName();
		}

		/**
		 * Sessions match by player name ignoring case, which lets getSession find an existing
		 * entry with a fresh Session as the probe.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (!this.user.equalsIgnoreCase(((Session) obj).user)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * start and stop hold System.currentTimeMillis values; the one-argument constructor leaves
	 * both zero and serves only as a lookup probe for indexOf and contains.
	 */
	class StopWatchData {

		// stop == 0 means the stopwatch is still running
		long start, stop;
		String name;

		StopWatchData(String name) {
			this.name = name;
		}

		StopWatchData(String name, boolean autostart) {
			this.name = name;
			if (autostart) {
				Start();
			}
		}

		boolean isRunning() {
			if (stop == 0) {
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * While running, the time is measured up to now; once stopped, the interval is fixed, e.g.
		 * start 1000 and stop 4500 give 3500.
		 */
		long getDiff() {
			if (stop == 0) {
				return System.currentTimeMillis() - start;
			}
			else {
				return stop - start;
			}
		}

		/**
		 * Setting stop back to 0 marks the watch as running, so a restart begins a new interval
		 * from zero rather than resuming the old one.
		 */
		void Start() {
			start = System.currentTimeMillis();
			stop = 0;
		}

		void Stop() {
			stop = System.currentTimeMillis();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			// Names compare ignoring case, so "Lap" and "lap" are the same stopwatch.
			if (!this.name.equalsIgnoreCase(((StopWatchData) obj).name)) {
				return false;
			}
			return true;
		}
	}

	private ArrayList<Session> sessions = new ArrayList<Session>();

	// ///////////////////////////////////////////////////////////
	//
	// Frame work
	//
	// ///////////////////////////////////////////////////////////

	@Override
	public void onEnable() {
		getServer().getLogger().info("StopWatch v" + this.getDescription().getVersion() + " by Quillmere enabled");
	}

	@Override
	public void onDisable() {
		getServer().getLogger().info("StopWatch disabled");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		String name;

		if (cmd.getName().equalsIgnoreCase("sw")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;

				// The session is created before the arguments are checked, so even a bare /sw
				// registers the player.
				Session session = getSession(player);

				if (args.length == 0) {
					player.sendMessage(ChatColor.LIGHT_PURPLE + "StopWatch v" + this.getDescription().getVersion() + " by Quillmere");
					player.sendMessage(ChatColor.LIGHT_PURPLE + "Type /sw help for help");
				}
				else if (args[0].equalsIgnoreCase("start")) {
					if (args.length >= 2) {
						name = args[1];
					}
					else {
						name = "default";
					}

					int idx = session.stopWatches.indexOf(new StopWatchData(name));
					if (idx == -1) {
						// The limit of six counts stopped watches too, because the shown code
						// never removes an entry from the list.
						if (session.stopWatches.size() < 6) {
							session.stopWatches.add(new StopWatchData(name, true));
							player.sendMessage(ChatColor.GREEN + "Stopwatch " + name + " started");
						}
						else {
							player.sendMessage(ChatColor.RED + "You can only have 6 stopwatches");
						}
					}
					else {
						// A stopped watch is restarted from zero, while a running one is left
						// untouched.
						if (!session.stopWatches.get(idx).isRunning()) {
							session.stopWatches.get(idx).Start();
							player.sendMessage(ChatColor.GREEN + "Stopwatch " + name + " restarted");
						}
						else {
							player.sendMessage(ChatColor.RED + "Stopwatch " + name + " is alredy started");
						}
					}
				}
				else if (args[0].equalsIgnoreCase("stop")) {
					if (args.length >= 2) {
						name = args[1];
					}
					else {
						name = "default";
					}

					int idx = session.stopWatches.indexOf(new StopWatchData(name));
					if (idx != -1) {
						if (session.stopWatches.get(idx).isRunning()) {
							// Stop runs before getDiff, so the reported time is the final fixed
							// interval.
							session.stopWatches.get(idx).Stop();
							player.sendMessage(ChatColor.GREEN + "Stopwatch " + name + " stopped");
							player.sendMessage(GetTimeString(session.stopWatches.get(idx).getDiff()));
						}
						else {
							player.sendMessage(ChatColor.RED + "Stopwatch " + name + " is alredy stopped");
						}
					}
					else {
						player.sendMessage(ChatColor.RED + "Stopwatch " + name + " is not started");
					}
				}
				else if (args[0].equalsIgnoreCase("read")) {
					if (args.length >= 2) {
						name = args[1];
					}
					else {
						name = "default";
					}

					if (session.stopWatches.contains(new StopWatchData(name))) {
						StopWatchData sw = session.stopWatches.get(session.stopWatches.indexOf(new StopWatchData(name)));
						if (sw.isRunning()) {
							player.sendMessage(sw.name + ": " + GetTimeString(sw.getDiff()) + " (running)");
						}
						else {
							player.sendMessage(sw.name + ": " + GetTimeString(sw.getDiff()) + " (stopped)");
						}
					}
					else {
						player.sendMessage(ChatColor.RED + "Stopwatch " + name + " is not started");
					}
				}
				else if (args[0].equalsIgnoreCase("list")) {
					player.sendMessage("Stopwatch list:");
					for (StopWatchData sw : session.stopWatches) {
						if (sw.isRunning()) {
							player.sendMessage(sw.name + ": " + GetTimeString(sw.getDiff()) + " (running)");
						}
						else {
							player.sendMessage(sw.name + ": " + GetTimeString(sw.getDiff()) + " (stopped)");
						}
					}
				}
				else if (args[0].equalsIgnoreCase("help")) {
					player.sendMessage("§dStopWatch Commands:");
					player.sendMessage("§d/sw start [name] //Starts a stopwatch");
					player.sendMessage("§d/sw stop [name] //Stops a stopwatch");
					player.sendMessage("§d/sw read [name] //Reads the time from a stopwatch");
					player.sendMessage("§d/sw list //Lists all stopwatches");
				}
				else {
					player.sendMessage(ChatColor.RED + "Wrong argument. Type /sw help for help");
				}
			}
			else {
				sender.sendMessage("You aren't a player");
			}
			// True tells Bukkit that any sw call was handled, including one from a non-player;
			// false is returned for other command names.
			return true;
		}
		return false;
	}

	private Session getSession(Player player) {
		// If no session matches, one is added and the method calls itself once more, and that
		// second call finds the new entry because it equals the probe.
		int idx = sessions.indexOf(new Session(player));
		if (idx != -1) {
			return sessions.get(idx);
		}
		else {
			sessions.add(new Session(player));
			return getSession(player);
		}
	}

	/**
	 * Larger units appear only when nonzero, but once one appears every smaller unit follows even
	 * at zero, and milliseconds are dropped: 3,723,000 ms gives "1h 2m 3s", and 86,405,000 ms
	 * gives "1d 0h 0m 5s".
	 */
	private String GetTimeString(long time) {
		int days = (int) (time / (86400 * 1000));
		int hours = (int) ((time / (3600 * 1000)) % 24);
		int minutes = (int) ((time / (60 * 1000)) % 60);
		int seconds = (int) ((time / 1000) % 60);

		String result = "";
		if (days > 0) {
			result += days + "d ";
		}
		// The length check keeps a zero hour count visible once days are printed, so the unit
		// sequence has no gaps.
		if (hours > 0 || result.length() > 0) {
			result += hours + "h ";
		}
		if (minutes > 0 || result.length() > 0) {
			result += minutes + "m ";
		}
		result += seconds + "s";

		return result;
	}
}
