package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for Bukkit's Block, with its BlockState folded in: a sign block is its own Sign. */
public class Block implements Sign {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	public String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		lines = new String[] { "", "", "", "" };
	}

	public Block getState() {
		return this;
	}

	public String getLine(int index) {
		return lines[index];
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
