package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for Bukkit's InventoryCloseEvent. */
public class InventoryCloseEvent extends Event {
	private final Inventory inventory;

	/**
	 * Bukkit builds this event from an InventoryView, not a player and inventory.
	 */
	public InventoryCloseEvent(Player player, Inventory inventory) {
		super(player, null);
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
