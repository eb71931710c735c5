package me.dalnetor.aappartments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Away from the server's main thread, asks the update server (Settings.updatehost) for the project's files
 * and, when the newest one is a newer version than the plugin's own, downloads it into the server's update
 * folder under the plugin file's name, where the server puts it in place at its next start.
 */
public class Updater {
	public enum UpdateType {
		DEFAULT
	}

	public Updater(final JavaPlugin plugin, final int id, final File file, UpdateType type, final boolean announce) {
		new Thread(() -> check(plugin, id, file, announce), "Updater").start();
	}

	private static void check(JavaPlugin plugin, int id, File file, boolean announce) {
		Logger log = plugin.getLogger();
		try {
			URL list = new URL(plugin.getConfig().getString("Settings.updatehost") + "/servermods/files?projectIds=" + id);
			JSONArray files = (JSONArray) JSONValue.parse(new InputStreamReader(list.openStream(), StandardCharsets.UTF_8));
			if (files == null || files.isEmpty()) {
				log.info("No files found for project " + id);
				return;
			}
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			String title = (String) latest.get("name");
			String version = title.substring(title.lastIndexOf(' ') + 1).replaceFirst("^[vV]", "");
			if (!newer(version, plugin.getDescription().getVersion())) {
				log.info("Up to date: " + plugin.getDescription().getVersion() + ", the newest file is " + title);
				return;
			}
			File target = new File(plugin.getServer().getUpdateFolderFile(), file.getName());
			target.getParentFile().mkdirs();
			try (InputStream in = new URL((String) latest.get("downloadUrl")).openStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					done += n;
					if (announce) {
						log.info("Downloading " + title + ": " + done + " bytes");
					}
				}
			}
			log.info("Downloaded " + title + " into " + target);
		} catch (Exception e) {
			log.warning("Update check failed: " + e);
		}
	}

	/** Compares dotted version numbers part by part; a missing part counts as 0. */
	static boolean newer(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
