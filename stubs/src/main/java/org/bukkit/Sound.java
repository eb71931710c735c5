package org.bukkit;

/** Stand-in for Bukkit 1.8's Sound: the sounds that the plugins play. */
public enum Sound {
	CHEST_OPEN, CHEST_CLOSE
}
