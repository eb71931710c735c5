package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's PlayerMoveEvent. */
public class PlayerMoveEvent extends Event {
	/**
	 * Bukkit's constructor also takes the from and to locations.
	 */
	public PlayerMoveEvent(Player player) {
		super(player, null);
	}
}
