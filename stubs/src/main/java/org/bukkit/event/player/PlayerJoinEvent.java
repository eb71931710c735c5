package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's PlayerJoinEvent. */
public class PlayerJoinEvent extends Event {
	/**
	 * Bukkit's constructor also takes the join message.
	 */
	public PlayerJoinEvent(Player player) {
		super(player, null);
	}
}
