package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours and styles that the plugins use. */
public enum ChatColor {
	BLUE('9'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c'), UNDERLINE('n');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
