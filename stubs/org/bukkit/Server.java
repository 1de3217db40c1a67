// Stand-in for the Bukkit server, which no registry serves here: it does the host's part only.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private final Logger logger = Logger.getAnonymousLogger();

	public Logger getLogger() {
		return logger;
	}

	public static void main(String[] args) throws Exception {
		run(System.in, new PrintStream(System.out, true, StandardCharsets.UTF_8));
	}

	/**
	 * Loads the plug-in that plugin.yml on the class path names, then reads lines until the input
	 * ends: "NAME /cmd args" is player NAME typing in chat, "cmd args" is typed at the console.
	 */
	public static void run(InputStream in, PrintStream out) throws Exception {
		Server server = new Server();
		server.logger.setUseParentHandlers(false);
		server.logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description);
		plugin.onEnable();

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			CommandSender sender = out::println;
			int first = 0;
			if (words.length > 1 && words[1].startsWith("/")) {
				String name = words[0];
				sender = new Player() {
					@Override
					public String getName() {
						return name;
					}

					@Override
					public void sendMessage(String message) {
						out.println("[" + name + "] " + message);
					}
				};
				first = 1;
				words[1] = words[1].substring(1);
			}
			String label = words[first];
			// Exact lookup without aliases, whereas Bukkit also ignores case and resolves aliases.
			Map<String, Object> command = description.getCommands().get(label);
			if (command == null) {
				sender.sendMessage("Unknown command");
			}
			else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, first + 1, words.length))) {
				// Bukkit swaps <command> in the usage for the label and skips an empty usage; this
				// stub sends the text unchanged, or "null" when none is set.
				sender.sendMessage(String.valueOf(command.get("usage")));
			}
		}
		plugin.onDisable();
	}
}
