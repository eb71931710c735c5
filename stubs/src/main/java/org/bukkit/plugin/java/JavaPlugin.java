package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for Bukkit's JavaPlugin (Plugin, its loader and its PluginDescriptionFile folded in): loads a
 * plugin from a jar or classes folder by its plugin.yml and gives it its config, folder and logger.
 */
public class JavaPlugin {
	private File file;
	private URLClassLoader loader;
	private Map<String, Object> description;
	private YamlConfiguration config;

	public static JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		Map<String, Object> description = YamlConfiguration.read(loader.findResource("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.file = file;
		plugin.loader = loader;
		plugin.description = description;
		return plugin;
	}

	public String getName() {
		return (String) description.get("name");
	}

	/**
	 * Bukkit returns a separate PluginDescriptionFile; here the plugin itself serves as its
	 * description.
	 */
	public JavaPlugin getDescription() {
		return this;
	}

	public String getVersion() {
		return String.valueOf(description.get("version"));
	}

	public Map<?, ?> getCommands() {
		return (Map<?, ?>) description.get("commands");
	}

	public File getFile() {
		return file;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	/** The plugin's folder: plugins/NAME, beside the server's update folder plugins/update. */
	public File getDataFolder() {
		return new File(getServer().getUpdateFolderFile().getParentFile(), getName());
	}

	/**
	 * Each call makes a new logger that prints only the raw message, without level, parameters or
	 * exception; Bukkit keeps one PluginLogger per plugin.
	 */
	public Logger getLogger() {
		return new Logger(getName(), null) {
			public void log(LogRecord record) {
				System.out.println("[" + getName() + "] " + record.getMessage());
			}
		};
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			config = new YamlConfiguration(new File(getDataFolder(), "config.yml"), loader.findResource("config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		getConfig().save();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
