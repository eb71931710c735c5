package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import stubs.StandInEconomy;

/**
 * Stand-in for the Minecraft server that hosts a Bukkit plugin (its PluginManager and ServicesManager
 * folded in), not the real one: it loads one plugin into a folder of its own, hands the plugin a stand-in
 * economy through Vault, and turns typed lines into players' actions. Players print what they see.
 */
public class Server {
	private final File root;
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final World world = new World();
	private final StandInEconomy economy = new StandInEconomy();
	private JavaPlugin plugin;

	public Server(File root) {
		this.root = root;
		Bukkit.server = this;
	}

	/** Loads the plugin jar or classes folder given, then reads lines from standard input until stop. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.run(line);
		}
		server.stop();
	}

	public JavaPlugin load(File file) throws Exception {
		plugin = JavaPlugin.load(file);
		plugin.onEnable();
		System.out.println("Enabled " + plugin.getName() + " " + plugin.getVersion());
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
		System.out.println("Disabled " + plugin.getName());
	}

	/**
	 * Returns the server itself, unlike Bukkit, where getPluginManager gives a separate
	 * PluginManager; getServicesManager below does the same.
	 */
	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public File getUpdateFolderFile() {
		return new File(root, "plugins/update");
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service.isInstance(economy) ? new RegisteredServiceProvider<T>(service.cast(economy)) : null;
	}

	/**
	 * The plugin argument is ignored and only public methods are found; Bukkit also registers
	 * non-public handlers and keeps each handler's priority and ignoreCancelled setting.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	/** Hands the event to every listener method that takes it; one that throws is printed and skipped. */
	public <T extends Event> T call(T event) {
		// Handlers run in registration order and even on a cancelled event, whereas Bukkit orders
		// them by priority and skips ignoreCancelled handlers.
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getKey().invoke(handler.getValue(), event);
				} catch (Exception e) {
					System.out.println("Error in " + handler.getKey().getName() + ": " + e.getCause());
				}
			}
		}
		return event;
	}

	private Block block(String[] words, int at) {
		return world.getBlockAt(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
	}

	/** Runs one console line: see the README for the lines. */
	public void run(String line) {
		String[] a = line.trim().split(" +");
		try {
			Player p = players.get(a[0]);
			if (a[0].equals("join")) {
				players.put(a[1], p = new Player(a[1], new Location(world, 0, 64, 0)));
				call(new PlayerJoinEvent(p));
			} else if (a[0].equals("quit")) {
				call(new PlayerQuitEvent(players.get(a[1])));
				players.remove(a[1]);
			} else if (a[0].equals("perm")) {
				players.get(a[1]).permissions.add(a[2]);
			} else if (a[0].equals("money")) {
				economy.depositPlayer(a[1], Double.parseDouble(a[2]));
			} else if (a[0].equals("block")) {
				block(a, 1).setType(Material.valueOf(a[4]));
			} else if (a[1].startsWith("/")) {
				String label = a[1].substring(1);
				Map<?, ?> command = (Map<?, ?>) plugin.getCommands().get(label.toLowerCase());
				if (command == null) {
					p.sendMessage("Unknown command");
				} else if (!plugin.onCommand(p, new Command(label.toLowerCase()), label, Arrays.copyOfRange(a, 2, a.length))) {
					p.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
				}
			} else if (a[1].equals("move")) {
				p.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
				call(new PlayerMoveEvent(p));
			} else if (a[1].equals("sneak")) {
				p.sneaking = Boolean.parseBoolean(a[2]);
			} else if (a[1].equals("click")) {
				call(new PlayerInteractEvent(p, block(a, 2)));
			} else if (a[1].equals("break")) {
				Block b = block(a, 2);
				if (!call(new BlockBreakEvent(p, b)).isCancelled()) {
					b.setType(Material.AIR);
				}
			} else if (a[1].equals("place")) {
				Block b = block(a, 2);
				if (!call(new BlockPlaceEvent(p, b)).isCancelled()) {
					b.setType(Material.valueOf(a[5]));
				}
			} else if (a[1].equals("sign")) {
				Block b = block(a, 2);
				if (b.getType() != Material.WALL_SIGN) {
					b.setType(Material.SIGN_POST);
				}
				String[] lines = Arrays.copyOf((line.trim().split(" +", 6)[5] + "|||").split("\\|", -1), 4);
				call(new SignChangeEvent(p, b, lines));
				if (b.getType() == Material.SIGN_POST || b.getType() == Material.WALL_SIGN) {
					b.lines = lines;
				}
			} else if (a[1].equals("put")) {
				p.open.setItem(Integer.parseInt(a[2]), new ItemStack(Material.valueOf(a[3]), Integer.parseInt(a[4]), (short) 0));
			} else if (a[1].equals("close")) {
				p.closeInventory();
			}
		} catch (Exception e) {
			System.out.println("Error: " + e);
		}
	}
}
