package org.bukkit.potion;

/** Stand-in for Bukkit's PotionEffect. */
public class PotionEffect {
	private final PotionEffectType type;
	/**
	 * Bukkit also exposes these through getDuration and getAmplifier.
	 */
	private final int duration, amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}

	public String toString() {
		return type + " for " + duration + " ticks at amplifier " + amplifier;
	}
}
