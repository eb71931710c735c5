package me.dalnetor.aappartments;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Turns an item bank into one string that config.yml holds, and back: the inventory's size, then each
 * non-empty slot as slot#material#amount#durability, all separated by ';'.
 */
public class InventoryStringDeSerializer {
	public static String InventoryToString(Inventory inventory) {
		StringBuilder s = new StringBuilder().append(inventory.getSize());
		for (int i = 0; i < inventory.getSize(); i++) {
			ItemStack item = inventory.getItem(i);
			if (item != null && item.getType() != Material.AIR) {
				s.append(';').append(i).append('#').append(item.getType()).append('#').append(item.getAmount()).append('#').append(item.getDurability());
			}
		}
		return s.toString();
	}

	public static Inventory StringToInventory(String string) {
		String[] slots = string.split(";");
		Inventory inventory = Bukkit.createInventory(null, Integer.parseInt(slots[0]), "");
		for (int i = 1; i < slots.length; i++) {
			String[] item = slots[i].split("#");
			inventory.setItem(Integer.parseInt(item[0]), new ItemStack(Material.valueOf(item[1]), Integer.parseInt(item[2]), Short.parseShort(item[3])));
		}
		return inventory;
	}
}
