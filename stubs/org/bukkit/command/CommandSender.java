// Stand-in for the Bukkit API, which no registry serves here: only what StopWatch calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
