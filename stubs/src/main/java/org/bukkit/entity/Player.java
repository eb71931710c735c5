package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for Bukkit's Player (Entity, HumanEntity and OfflinePlayer folded in): an offline-mode player
 * whose every message, move, sight, effect, sound and window is printed as a line "NAME: ...".
 */
public class Player implements CommandSender {
	private final String name;
	public Location location;
	public boolean sneaking;
	public Inventory open;
	public final Set<String> permissions = new HashSet<String>();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	private void print(String text) {
		System.out.println(name + ": " + text.replaceAll("\u00a7.", ""));
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Only names added to permissions count here; Bukkit also grants a permission by its
	 * registered default or to operators.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		print(message);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean isSneaking() {
		return sneaking;
	}

	/**
	 * Always true and fires no teleport event here; Bukkit can refuse, and returns false when a
	 * listener cancels the teleport.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		print("teleported to " + to);
		return true;
	}

	public boolean teleport(Player to) {
		return teleport(to.location);
	}

	public void hidePlayer(Player other) {
		if (other != this) {
			print("can't see " + other.name);
		}
	}

	public void showPlayer(Player other) {
		if (other != this) {
			print("can see " + other.name);
		}
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		print("gets effect " + effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		if (effects.remove(type) != null) {
			print("loses effect " + type);
		}
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	/**
	 * Location, volume and pitch are ignored here.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		print("hears " + sound);
	}

	public void openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
		print("opens " + inventory);
	}

	public void closeInventory() {
		if (open != null) {
			Bukkit.getServer().call(new InventoryCloseEvent(this, open));
			print("closes " + open.getName());
			open = null;
		}
	}
}
