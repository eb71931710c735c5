package org.bukkit.inventory;

import java.util.Arrays;

/** Stand-in for Bukkit's Inventory: a titled row of slots. */
public class Inventory {
	private final String title;
	private ItemStack[] items;

	public Inventory(int size, String title) {
		this.items = new ItemStack[size];
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	/**
	 * A longer array is cut to size here; Bukkit throws instead.
	 */
	public void setContents(ItemStack[] contents) {
		items = Arrays.copyOf(contents, items.length);
	}

	public String toString() {
		StringBuilder s = new StringBuilder(title);
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				s.append(" | ").append(i).append(": ").append(items[i]);
			}
		}
		return s.toString();
	}
}
