/*
 * Runs a Bukkit apartment plugin: players buy a numbered apartment from a sign, step onto bedrock
 * near a configured door to be teleported into it, and are sent out through an iron door, on quit
 * or on sale. Ownership lives in the plugin config as "<uuid>.houseid", with 0 meaning none, and
 * each apartment id stores an entry point "location" and an exit point "ll", both set with /crapp.
 * Three in-memory maps track owners inside, visitors with their host, and pending invites.
 * enterhouse and leavehouse add players to and remove them from these maps and toggle their
 * visibility. Block breaking and placing are cancelled for anyone in either occupant map.
 */
package me.dalnetor.appartment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mkremins.fanciful.FancyMessage;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class main extends JavaPlugin implements Listener {
	/**
	 * Players inside their own apartment, mapped to the house id read at entry; leavehouse reads
	 * the id from config again instead of using this value.
	 */
	private Map<Player, Integer> ownersInside = new HashMap<Player, Integer>();
	/**
	 * Visitor mapped to the owner whose apartment they are in; leavehouse uses that owner's exit
	 * point to send the visitor out.
	 */
	private Map<Player, Player> visitors = new HashMap<Player, Player>();
	/**
	 * Invited player mapped to the owner who invited them, so a player holds at most one pending
	 * invite and a newer one replaces the older.
	 */
	private Map<Player, Player> invites = new HashMap<Player, Player>();

	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// copyDefaults plus saveConfig writes any default values bundled with the plugin into the
		// saved config file.
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		// Leaves the static economy field null when no Vault Economy provider is registered; the
		// boolean result is not checked here.
		this.setupEconomy();
	}

	/**
	 * Sends every tracked occupant out through their exit point, so no one stays hidden or inside
	 * when the plugin stops.
	 */
	public void onDisable() {
		// leavehouse removes entries, so iterate over copies of the key sets
		for (Player p : new ArrayList<Player>(this.ownersInside.keySet())) {
			this.leavehouse(p);
		}
		for (Player p : new ArrayList<Player>(this.visitors.keySet())) {
			this.leavehouse(p);
		}
	}

	public String getuuid(Player p) {
		return p.getUniqueId().toString();
	}

	public void enterhouse(Player p) {
		// Missing entries also read as 0 through getInt, so players without a stored house are
		// neither recorded nor teleported, though they are still hidden below.
		if (this.getConfig().getInt(
				this.getuuid(p) + ".houseid") != 0) {
			this.ownersInside.put(
					p,
					this.getConfig().getInt(
							this.getuuid(p) + ".houseid"));
			p.sendMessage(ChatColor.GREEN + "You are entering your appartment!");
			// Coordinates are whole block numbers with yaw and pitch 0, so a stored vector (100,
			// 64, -20) puts the player at exactly 100.0, 64.0, -20.0, the block's corner.
			p.teleport(new Location(p.getWorld(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".location")
					.getBlockX(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".location")
					.getBlockY(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".location")
					.getBlockZ()));
		}
		// Every online player stops seeing the entering player until leavehouse calls showPlayer
		// for each of them again.
		for (Player online : Bukkit.getOnlinePlayers()) {
			online.hidePlayer(p);
		}
	}

	public void leavehouse(Player p) {
		// Owners are checked first, so a player in both maps is handled as an owner and stays in
		// visitors.
		if (this.ownersInside.containsKey(p)) {
			this.ownersInside.remove(p);

			p.teleport(new Location(p.getWorld(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".ll")
					.getBlockX(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".ll")
					.getBlockY(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(p)
													+ ".houseid") + ".ll")
					.getBlockZ()));

			for (Player online : Bukkit.getOnlinePlayers()) {
				online.showPlayer(p);
			}
		} else if (this.visitors.containsKey(p)) {
			Player owner = this.visitors.get(p);
			// The exit point comes from the host's house id and is placed in the host's world.
			p.teleport(new Location(owner.getWorld(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(owner)
													+ ".houseid") + ".ll")
					.getBlockX(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(owner)
													+ ".houseid") + ".ll")
					.getBlockY(), this.getConfig()
					.getVector(
							"appartments."
									+ this.getConfig().getInt(
											this.getuuid(owner)
													+ ".houseid") + ".ll")
					.getBlockZ()));
			this.visitors.remove(p);

			for (Player online : Bukkit.getOnlinePlayers()) {
				online.showPlayer(p);
			}
		}
		// Sent on every call, including from the quit handler for players who were in no
		// apartment.
		p.sendMessage(ChatColor.GREEN + "Leaving Appartment");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Both crapp subcommands take the apartment id as args[1], which becomes part of the path
		// "appartments.<id>"; returning false makes Bukkit show the command's usage text.
		if ((cmd.getName().equalsIgnoreCase("crapp"))
				&& (sender.hasPermission("App.create")) && sender instanceof Player) {
			if (args.length < 2) {
				return false;
			}
			if (args[0].equalsIgnoreCase("setapp")) {
				Player p = (Player) sender;
				this.getConfig()
						.createSection("appartments." + args[1]);
				// Only block coordinates are stored, with no world; enterhouse applies them in
				// whichever world the player is in.
				this.getConfig().set(
						"appartments." + args[1] + ".location",
						new Vector(p.getLocation().getBlockX(), p.getLocation()
								.getBlockY(), p.getLocation().getBlockZ()));

				this.saveConfig();
				p.sendMessage(ChatColor.GREEN
						+ "You have set the Appartment to your current location!");
				return true;
			}
			if (args[0].equalsIgnoreCase("setl")) {
				Player p = (Player) sender;
				this.getConfig().set(
						"appartments." + args[1] + ".ll",
						new Vector(p.getLocation().getBlockX(), p.getLocation()
								.getBlockY(), p.getLocation().getBlockZ()));
				this.saveConfig();
				p.sendMessage(ChatColor.GREEN
						+ "You have set the Appartment Leave location to your current location!");
				return true;
			}
		}
		// /appinvite <name> serves both sides: an owner inside their apartment uses it to invite,
		// and the invited player answers with the inviter's name to accept.
		if (cmd.getName().equalsIgnoreCase("appinvite") && sender instanceof Player) {
			Player p = (Player) sender;
			if (args.length > 0 && Bukkit.getPlayer(args[0]) != null) {
				Player invited = Bukkit.getPlayer(args[0]);
				// p has a pending invite, accepted only when the named player is the one who sent
				// it; otherwise nothing happens and true is returned.
				if (this.invites.containsKey(p)) {
					if (this.invites.get(p) == invited) {
						p.sendMessage(ChatColor.GREEN + "joining "
								+ ChatColor.AQUA + invited.getName() + "'s"
								+ ChatColor.GREEN + " appartment!");
						this.visitors.put(p, invited);
						this.invites.remove(p);
						// The first remove clears the accepter's invite, the second any invite
						// held by the host.
						this.invites.remove(invited);
						// The visitor lands on the host's current position rather than the stored
						// entry point.
						p.teleport(invited);
					}
				} else if (this.ownersInside.containsKey(p)) {
				p.sendMessage(ChatColor.GREEN + "You have send a invite!");
				// The clickable part runs the same accept command with the owner's name, so
				// clicking and typing take the same path.
				new FancyMessage(p.getName())
						.color(ChatColor.AQUA)
						.then(" Has invited you to their appartment!.To accept the request type")
						.color(ChatColor.GOLD)
						.then(" /appinvite " + p.getName())
						.color(ChatColor.AQUA).then(" or ")
						.color(ChatColor.GOLD).then("Click here!")
						.color(ChatColor.AQUA).style(ChatColor.UNDERLINE)
						.command("/appinvite " + p.getName())
						.send(Bukkit.getPlayer(args[0]));
				// Keyed by the invited player, which is how the accept branch above finds it.
				this.invites.put(Bukkit.getPlayer(args[0]), p);
			} else {
				p.sendMessage(ChatColor.GREEN + "You are not in your appartment!");
			}
			return true;
			}
		}
		// Also reached when appinvite has no argument or names an offline player, and for crapp
		// senders lacking permission or not being a player.
		return false;
	}

	@EventHandler
	public void blockbreak(BlockBreakEvent e) {
		if (this.ownersInside.containsKey(e.getPlayer())) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(
					ChatColor.RED + "You cant break your appartment!");
		} else if (this.visitors.containsKey(e.getPlayer())) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(
					ChatColor.RED + "You cant break someone's appartment!");
		}
	}

	@EventHandler
	public void blockplace(BlockPlaceEvent e) {
		if (this.ownersInside.containsKey(e.getPlayer())) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(
					ChatColor.RED + "You cant place blocks in your appartment!");
		} else if (this.visitors.containsKey(e.getPlayer())) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(
					ChatColor.RED + "You cant place blocks in someone's appartment!");
		}
	}

	public static Economy economy = null;

	@EventHandler
	public void signchange(SignChangeEvent e) {
		// Only signs whose first line holds the tag are affected; placing one without permission
		// replaces the sign block with air.
		if (e.getLine(0).contains("[Aappartment]")) {
			if (e.getPlayer().hasPermission("app.createsign")) {
				// The green colour code becomes part of what interact matches, so only signs
				// formatted here by a permitted player act as shop signs.
				e.setLine(0, ChatColor.GREEN + "[Aappartment]");
				if (e.getLine(1).contains("buy")) {
					e.setLine(1, ChatColor.BLUE + "buy");
				} else if (e.getLine(1).contains("sell")) {
					e.setLine(1, ChatColor.RED + "sell");
				}
			} else {
				e.getBlock().setType(Material.AIR);
				e.getPlayer().sendMessage(
						ChatColor.RED
								+ "You dont have permission to make a appartment sign!");
			}
		}
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = this.getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return economy != null;
	}

	@EventHandler
	public void interact(PlayerInteractEvent e) {
		if (this.ownersInside.containsKey(e.getPlayer())
				|| this.visitors.containsKey(e.getPlayer())) {
			if (e.getClickedBlock() != null
					&& e.getClickedBlock().getType() == Material.IRON_DOOR_BLOCK) {
				this.leavehouse(e.getPlayer());
			}

		}
		if (e.getClickedBlock() != null
				&& (e.getClickedBlock().getType() == Material.SIGN_POST || e
						.getClickedBlock().getType() == Material.WALL_SIGN)) {
			Sign sign = (Sign) e.getClickedBlock().getState();
			if (sign.getLine(0).contains(ChatColor.GREEN + "[Aappartment]")) {
				if (sign.getLine(1).contains("buy")) {
					if (economy.has(e.getPlayer().getName(),
							Integer.parseInt(sign.getLine(3)))) {
						economy.withdrawPlayer(e.getPlayer().getName(),
								Integer.parseInt(sign.getLine(3)));
						this.getConfig()
								.set(this.getuuid(e.getPlayer())
										+ ".houseid",
										Integer.parseInt(sign.getLine(2)));
						this.saveConfig();
						e.getPlayer().sendMessage(
								ChatColor.GREEN + "You just purchased a propperty!!");
					} else {
						e.getPlayer().sendMessage(ChatColor.RED + "insufficient funds!");
					}
				} else if (sign.getLine(1).contains("sell")) {
					if (this.getConfig().getInt(
							this.getuuid(e.getPlayer())
									+ ".houseid") != 0) {
						this.leavehouse(e.getPlayer());
						// Iterates over a copy because leavehouse removes visitors during the
						// loop.
						for (Player v : new ArrayList<Player>(this.visitors.keySet())) {
							if (this.visitors.get(v) == e.getPlayer()) {
								this.leavehouse(v);
							}
						}
						economy.depositPlayer(e.getPlayer().getName(),
								Integer.parseInt(sign.getLine(2)));
						this.getConfig()
								.set(this.getuuid(e.getPlayer())
										+ ".houseid", 0);
						this.saveConfig();
						e.getPlayer().sendMessage(
								ChatColor.RED + "You just selled your propperty!!");
					} else {
						e.getPlayer().sendMessage(
								ChatColor.RED + "You dont have a propperty");
					}
				}
			}
		}
	}

	/**
	 * Hides every owner currently inside from the joiner and makes the joiner visible to the host.
	 */
	public void joinapp(Player joiner, Player host) {
		this.visitors.put(host, joiner);
		for (Player p : this.ownersInside.keySet()) {
			joiner.hidePlayer(p);
		}
		host.showPlayer(joiner);
	}

	@EventHandler
	public void pjoin(PlayerJoinEvent e) {
		// New UUIDs get an explicit houseid of 0, so the config holds an entry for each player who
		// has joined.
		if (!this.getConfig().contains(this.getuuid(e.getPlayer()))) {
			this.getConfig().createSection(this.getuuid(e.getPlayer()));
			this.getConfig()
					.set(this.getuuid(e.getPlayer()) + ".houseid", 0);
			this.saveConfig();
		}
	}

	@EventHandler
	public void pleave(PlayerQuitEvent e) {
		// Sends a quitting occupant to their exit point and drops them from the maps, so their
		// Player object is not kept.
		this.leavehouse(e.getPlayer());
	}

	@EventHandler
	public void appartmententer(PlayerMoveEvent e) {
		// Reads the block two below the player's position; this event fires on every movement, so
		// this cheap check comes first.
		if (e.getPlayer().getLocation().subtract(0, 2, 0).getBlock().getType() == Material.BEDROCK) {
			Block block = e.getPlayer().getLocation().subtract(0, 2, 0)
					.getBlock();

			// Distance between block corners in the player's world; e.g. bedrock at (10, 62, 10)
			// and appdoor at (12, 62, 11) give √5 ≈ 2.24, within 3, so the player enters.
			if (block.getLocation().distance(
					e.getPlayer()
							.getWorld()
							.getBlockAt(
									this.getConfig().getVector("Settings.appdoor").getBlockX(),
									this.getConfig().getVector("Settings.appdoor").getBlockY(),
									this.getConfig().getVector("Settings.appdoor").getBlockZ())
							.getLocation()) <= 3) {
				// Owners already inside return here, so standing on the bedrock does not teleport
				// them again on each move.
				if (this.ownersInside.containsKey(e.getPlayer())) {
					return;
				}
				if (this.getConfig().getInt(
						this.getuuid(e.getPlayer()) + ".houseid") != 0) {
					this.enterhouse(e.getPlayer());
				} else {
					e.getPlayer().sendMessage("You dont have a appartment");
				}
			}

		}
	}

}
