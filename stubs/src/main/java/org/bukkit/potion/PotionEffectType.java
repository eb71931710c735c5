package org.bukkit.potion;

/** Stand-in for Bukkit's PotionEffectType: the effects that the plugins give. */
public enum PotionEffectType {
	BLINDNESS, CONFUSION, NIGHT_VISION, REGENERATION, SATURATION, SLOW, WATER_BREATHING
}
