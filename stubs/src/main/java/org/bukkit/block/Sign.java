package org.bukkit.block;

/** Stand-in for Bukkit's Sign state: the lines of a sign block. */
public interface Sign {
	String getLine(int index);
}
