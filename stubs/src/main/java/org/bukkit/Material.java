package org.bukkit;

/** Stand-in for Bukkit 1.8's Material: the blocks and items that the plugins and the console use. */
public enum Material {
	AIR, BEDROCK, BREWING_STAND, CHEST, DIAMOND, IRON_DOOR_BLOCK, SIGN, SIGN_POST, STONE, TRIPWIRE_HOOK, WALL_SIGN
}
