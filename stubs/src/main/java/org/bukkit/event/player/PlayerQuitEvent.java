package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's PlayerQuitEvent. */
public class PlayerQuitEvent extends Event {
	/**
	 * Bukkit's constructor also takes the quit message.
	 */
	public PlayerQuitEvent(Player player) {
		super(player, null);
	}
}
