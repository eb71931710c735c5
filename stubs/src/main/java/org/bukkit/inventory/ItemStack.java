package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for Bukkit's ItemStack: material, amount and durability. */
public class ItemStack {
	/**
	 * Fixed here; Bukkit's ItemStack lets amount and type change.
	 */
	private final Material type;
	private final int amount;
	private final short durability;

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	public String toString() {
		return amount + " " + type + (durability != 0 ? ":" + durability : "");
	}
}
