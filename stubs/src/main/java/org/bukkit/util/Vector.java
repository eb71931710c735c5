package org.bukkit.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Bukkit's Vector, serialized in config files as Bukkit does: "==: Vector" with x, y, z. */
public class Vector {
	private final double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Bukkit's serialize() gives only x, y and z; its config writer adds this entry.
		map.put("==", "Vector");
		map.put("x", x);
		map.put("y", y);
		map.put("z", z);
		return map;
	}

	public static Vector deserialize(Map<?, ?> map) {
		return new Vector(((Number) map.get("x")).doubleValue(), ((Number) map.get("y")).doubleValue(),
				((Number) map.get("z")).doubleValue());
	}
}
