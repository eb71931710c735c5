package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for Bukkit's SignChangeEvent: the lines a player wrote on a sign, which listeners may change. */
public class SignChangeEvent extends Event {
	private final String[] lines;

	public SignChangeEvent(Player player, Block block, String[] lines) {
		super(player, block);
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}
}
