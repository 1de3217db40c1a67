// Stand-in for the Bukkit API, which no registry serves here: only what StopWatch calls.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), LIGHT_PURPLE('d'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
