package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.util.Vector;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration (its options folded in): a plugin's config.yml read and written
 * with SnakeYAML, falling back to the defaults in the plugin's jar; dotted paths reach into sections.
 */
@SuppressWarnings("unchecked")
public class YamlConfiguration {
	private final File file;
	private final Map<String, Object> root, defaults;
	private boolean copyDefaults;

	/**
	 * Bukkit's YamlConfiguration has no such constructor, and its save needs a file; here the file
	 * and the jar's defaults are fixed when the object is made.
	 */
	public YamlConfiguration(File file, URL defaults) {
		try {
			this.file = file;
			this.root = file.exists() ? read(file.toURI().toURL()) : new LinkedHashMap<String, Object>();
			this.defaults = defaults != null ? read(defaults) : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static Map<String, Object> read(URL url) {
		try (InputStream in = url.openStream()) {
			Map<String, Object> map = new Yaml().load(in);
			return map != null ? map : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public YamlConfiguration options() {
		return this;
	}

	public YamlConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
		}
		return node;
	}

	public Object get(String path) {
		Object value = find(root, path);
		return value != null ? value : find(defaults, path);
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(node.get(keys[i]) instanceof Map)) {
				node.put(keys[i], new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(keys[i]);
		}
		// A null value is kept as a null entry, whereas Bukkit's set removes the key, and a Vector
		// becomes its map at once, where Bukkit keeps the object itself.
		node.put(keys[keys.length - 1], value instanceof Vector ? ((Vector) value).serialize() : value);
	}

	public void createSection(String path) {
		set(path, new LinkedHashMap<String, Object>());
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public Vector getVector(String path) {
		Object value = get(path);
		return value instanceof Map ? Vector.deserialize((Map<?, ?>) value) : null;
	}

	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = into.get(entry.getKey());
			if (have == null) {
				into.put(entry.getKey(), entry.getValue());
			} else if (have instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
			}
		}
	}

	public void save() {
		if (copyDefaults) {
			merge(root, defaults);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new Yaml(options).dump(root).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
