package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's BlockBreakEvent. */
public class BlockBreakEvent extends Event {
	/**
	 * Bukkit's constructor takes the block first, then the player.
	 */
	public BlockBreakEvent(Player player, Block block) {
		super(player, block);
	}
}
