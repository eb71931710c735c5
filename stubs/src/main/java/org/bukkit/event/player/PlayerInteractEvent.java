package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's PlayerInteractEvent. */
public class PlayerInteractEvent extends Event {
	/**
	 * Bukkit's constructor also takes the action, item and clicked face.
	 */
	public PlayerInteractEvent(Player player, Block block) {
		super(player, block);
	}
}
