/*
 * Runs an apartment system as a Bukkit plugin, with Vault handling money and the plugin config as
 * the only persistent store. Apartments are kept under "appartments.<id>" as a block vector for
 * the inside spot, one for the exit spot ("ll") and an optional tier. Each player's data sits
 * under their UUID: houseid, where 0 means no apartment, and a serialized item bank. Signs sell
 * and buy ids, and stepping near the configured door teleports an owner inside. The three
 * in-memory maps track who is inside. leavehouse is the single exit path, and it reads houseid to
 * find the exit spot.
 */
package me.dalnetor.aappartments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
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
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class main extends JavaPlugin implements Listener {
	
	/**
	 * Keyed by Player objects, so these maps only track online sessions. ownersInside maps an owner
	 * inside their own apartment to its house id. visitors maps a visitor to the player hosting them.
	 * invites maps an invited player to the inviter.
	 */
	private Map<Player, Integer> ownersInside = new HashMap<Player, Integer>();
	private Map<Player, Player> visitors = new HashMap<Player, Player>();
	private Map<Player, Player> invites = new HashMap<Player, Player>();
	/**
	 * Created only when Settings.autoupdate is true, so it stays null otherwise.
	 */
	Updater updater;
    /**
     * Filled by setupEconomy and stays null when no Vault Economy provider is registered. The buy
     * and sell sign branches call it directly.
     */
    Economy economy;
	public void onEnable(){
		setupEconomy();
		if(getConfig().getBoolean("Settings.autoupdate")){
			updater = new Updater(this, 80114, this.getFile(), Updater.UpdateType.DEFAULT, false);
		}
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	/**
	 * Sends everyone still inside an apartment back out, so no hidden or teleported player is left
	 * behind when the plugin stops.
	 */
	public void onDisable(){
		// Iterate over copies, leavehouse removes entries from the maps
		for(Player p : new ArrayList<Player>(ownersInside.keySet())){
			leavehouse(p);
		}
		for(Player p : new ArrayList<Player>(visitors.keySet())){
			leavehouse(p);
		}
	}
	/**
	 * The UUID string is the top-level config key for all per-player data.
	 */
	public String getuuid(Player p){
		 return p.getUniqueId().toString();
	}
	/**
	 * Owners only, meaning houseid is not 0. Records the session, then teleports the player to the
	 * apartment's stored block coordinates in the world they are already in.
	 */
	public void enterhouse(Player p){
		if(!(getConfig().getInt(getuuid(p) + ".houseid")==0)){
		ownersInside.put(p, getConfig().getInt(getuuid(p) + ".houseid"));
		p.sendMessage(ChatColor.GREEN +"You are entering your appartment!");
		// Block coordinates are whole numbers, so the player lands on the block's corner, not its
		// centre.
		p.teleport(new Location(p.getWorld(), getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".location").getBlockX(),
				getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".location").getBlockY(),
			getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".location").getBlockZ()));
		// Two seconds of blindness at 20 ticks per second, plus a slightly shorter slow, hide the
		// teleport.
		p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 100));
		p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 35, 100));
		}
		// Hide the player from everyone
		for(Player online : Bukkit.getOnlinePlayers()){
			online.hidePlayer(p);
		}
	}
	/**
	 * Owners return to their own apartment's exit spot. Visitors go to their host's exit spot, in
	 * the host's world. The effects and message at the end run even when the player is in neither
	 * map, which happens on every quit through pleave.
	 */
	public void leavehouse(Player p){
		if(ownersInside.containsKey(p)){
		p.closeInventory();
		ownersInside.remove(p);
		// The owner entry is already removed here, but houseid in the config is unchanged, so the
		// exit lookup still works.
		p.teleport(new Location(p.getWorld(), getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".ll").getBlockX(),
				getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".ll").getBlockY(),
				getConfig().getVector("appartments."+getConfig().getInt(getuuid(p) +".houseid") + ".ll").getBlockZ()));
		for(Player online : Bukkit.getOnlinePlayers()){
			online.showPlayer(p);
		}
		}else if (visitors.containsKey(p)){
			// The host must still be online, because the exit point is read through the host's
			// UUID and world.
			Player owner = visitors.get(p);
			p.teleport(new Location(owner.getWorld(), getConfig().getVector("appartments."+getConfig().getInt(getuuid(owner) +".houseid") + ".ll").getBlockX(),
					getConfig().getVector("appartments."+getConfig().getInt(getuuid(owner) +".houseid") + ".ll").getBlockY(),
					getConfig().getVector("appartments."+getConfig().getInt(getuuid(owner) +".houseid") + ".ll").getBlockZ()));
			visitors.remove(p);
			for(Player online : Bukkit.getOnlinePlayers()){
				online.showPlayer(p);
			}
		}
		// Same cover effects as entering, with a higher amplifier.
		p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 300));
		p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 35, 300));
		p.sendMessage(ChatColor.GREEN +"Leaving Appartment");
	}
	/**
	 * /crapp needs App.create and at least two arguments: a subcommand and an apartment id. A
	 * false return makes Bukkit print the command's usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String [] args ){
		if(cmd.getName().equalsIgnoreCase("crapp") && sender.hasPermission("App.create")){
			if(args.length < 2){
				return false;
			}
			if(args[0].equalsIgnoreCase("setapp") && sender instanceof Player){
				Player p = (Player) sender;
				// setapp and setl store the sender's block position, which is why they only accept
				// players. The id is any string and becomes part of the config path.
				getConfig().createSection("appartments." + args[1]);
				getConfig().set("appartments."+ args[1] + ".location", new Vector(p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ()));
				saveConfig();
				p.sendMessage(ChatColor.GREEN +"You have set the Appartment to your current location!");
				return true;
			}else if(args[0].equalsIgnoreCase("setl") && sender instanceof Player){
				Player p = (Player) sender;
				getConfig().set("appartments." + args[1] +".ll", new Vector(p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ()));
				saveConfig();
				p.sendMessage(ChatColor.GREEN +"You have set the Appartment Leave location to your current location!");
				return true;
			}else if(args[0].equalsIgnoreCase("settier")){
				// settier only acts with exactly three arguments. A non-numeric tier makes
				// Integer.parseInt throw NumberFormatException.
				if(args.length == 3){
				getConfig().set("appartments." + args[1] + ".tier", Integer.parseInt(args[2]));
				saveConfig();
				sender.sendMessage("You have set the tier of the selected appartment to: " + args[2]);
				}
				return true;
			}
		}
		if(cmd.getName().equalsIgnoreCase("appinvite") && sender instanceof Player){
			Player p = (Player) sender;
			// args[0] must name an online player. Otherwise, and also for console senders, the
			// method falls through and returns false.
			if(args.length > 0 && Bukkit.getPlayer(args[0]) !=null){
				Player invited = Bukkit.getPlayer(args[0]);
				// Accepting an invite: invites holds invitee -> inviter, compared by Player identity.
				if(invites.containsKey(p) && invites.get(p) == invited){
					p.sendMessage(ChatColor.GREEN +"joining "+ ChatColor.AQUA + invited.getName()+ "'s"+ChatColor.GREEN +" appartment!");
					visitors.put(p, invited);
					invites.remove(p);
					invites.remove(invited);
					p.teleport(invited);
				}else if (ownersInside.containsKey(p)){
				// Only an owner inside their apartment can invite. The map is keyed by invitee, so
				// a new invite replaces an older one to the same player. Example: A is inside and
				// runs /appinvite B, giving invites {B: A}. B then runs /appinvite A, becomes A's
				// visitor and is teleported to A.
				p.sendMessage(ChatColor.GREEN +"You have send a invite!");
				invites.put(Bukkit.getPlayer(args[0]), p);
			}else{
				p.sendMessage(ChatColor.GREEN +"You are not in your appartment!");
			}
			return true;
			}
		}
		return false;
	}
	/**
	 * Players in either session map cannot break blocks. The owner check comes first, so each case
	 * gets its own message.
	 */
	@EventHandler
	public void blockbreak(BlockBreakEvent e){
		if(ownersInside.containsKey(e.getPlayer())){
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED +"You cant break your appartment!");
		}else
			if(visitors.containsKey(e.getPlayer())){
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED +"You cant break someone's appartment!");
		}
	}
	@EventHandler
	public void blockplace(BlockPlaceEvent e){
		if(ownersInside.containsKey(e.getPlayer())){
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED +"You cant place blocks in your appartment!");
		}else
			if(visitors.containsKey(e.getPlayer())){
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED +"You cant place blocks in someone's appartment!");
		}
		
	}
	@EventHandler
	public void signchange(SignChangeEvent e){
		if(e.getLine(0).contains("[Aappartment]")){
			if(e.getPlayer().hasPermission("app.createsign")){
			e.setLine(0, ChatColor.GREEN +"[Aappartment]");//Set the first line
			if(e.getLine(1).contains("buy")){//if second line containt the keyword buy
				e.setLine(1, ChatColor.BLUE +"buy");//set the second line to colorfull buy
			}else if (e.getLine(1).contains("sell")){ // Same here exect for selling
				e.setLine(1, ChatColor.RED +"sell");
			}else if (e.getLine(1).contains("itembank")){ // Same here except for the item bank
				e.setLine(1, ChatColor.RED +"itembank");
			}
			}else{
				// Without app.createsign the sign block is removed, so it cannot be used.
				e.getBlock().setType(Material.AIR);
				e.getPlayer().sendMessage(ChatColor.RED +"You dont have permission to make a appartment sign!");
			}
			}
		}
	/**
	 * Returns whether a provider was found. onEnable ignores the result.
	 */
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }
@EventHandler
public void signteract(PlayerInteractEvent e){
	// SIGN_POST is the standing variant and WALL_SIGN the wall variant. Both are handled alike.
	if(e.getClickedBlock() != null && (e.getClickedBlock().getType() == Material.SIGN_POST || e.getClickedBlock().getType() == Material.WALL_SIGN)){
		Sign sign = (Sign) e.getClickedBlock().getState();
	    // The green prefix only appears once signchange has recolored the tag.
	    if(sign.getLine(0).contains(ChatColor.GREEN +"[Aappartment]")){
	    	if(sign.getLine(1).contains("buy")){
	    		if((economy.has(e.getPlayer(), Integer.parseInt(sign.getLine(3))))){
		    		economy.withdrawPlayer(e.getPlayer(), Integer.parseInt(sign.getLine(3)));
		    		getConfig().set(getuuid(e.getPlayer() )+ ".houseid", Integer.parseInt(sign.getLine(2)));
		    		saveConfig();
		    		e.getPlayer().sendMessage(ChatColor.GREEN +"You just purchased a propperty!!");
		    	}else{
		    		e.getPlayer().sendMessage(ChatColor.RED + "insufficient funds!");
		    	}
	    	}else if(sign.getLine(1).contains("sell")){
	    		if(getConfig().getInt(getuuid(e.getPlayer())+".houseid")==0){
	    			e.getPlayer().sendMessage(ChatColor.RED + "You dont have a propperty");
	    		}else{
	    			// The player and their visitors are moved out before houseid is reset, because
	    			// leavehouse looks up the exit point through that id.
	    			leavehouse(e.getPlayer());
	    			for(Player v : new ArrayList<Player>(visitors.keySet())){
	    				if(visitors.get(v) == e.getPlayer()){
	    					leavehouse(v);
	    				}
	    			}
	    			economy.depositPlayer(e.getPlayer(), Double.parseDouble(sign.getLine(2)));
	    			getConfig().set(getuuid(e.getPlayer() )+ ".houseid", 0);
	    			saveConfig();
	    			e.getPlayer().sendMessage(ChatColor.RED +"You just selled your propperty!!");
	    		}
	    	}else if(sign.getLine(1).contains(ChatColor.RED + "itembank")){
	    		// First use stores an empty 54-slot (6 rows of 9) bank without opening it. Later
	    		// uses open a fresh window filled with the saved contents. closechest then writes
	    		// those contents back.
	    		if(getConfig().getString(getuuid(e.getPlayer()) + ".inventory") == null){
		    		
		    		Inventory myInventory = Bukkit.createInventory(null, 6*9, ChatColor.GREEN + "item-bank");
	    			getConfig().set(getuuid(e.getPlayer()) + ".inventory", InventoryStringDeSerializer.InventoryToString(myInventory));
				    saveConfig();
		    	}else{
		    		Inventory myInventory = Bukkit.createInventory(null, 6*9, ChatColor.GREEN + "item-bank");
		    		myInventory.setContents(InventoryStringDeSerializer.StringToInventory(getConfig().getString(getuuid(e.getPlayer()) + ".inventory")).getContents());
		    		e.getPlayer().openInventory(myInventory);
		    		e.getPlayer().playSound(e.getPlayer().getLocation(), Sound.CHEST_OPEN,10, 1);
		    	}
	    		// Cancelling stops the sign's own click handling.
	    		e.setCancelled(true);
	    	}
	    }
	}
}
	/**
	 * Applies only to players inside an apartment as owner or visitor. Each block type below is
	 * checked on its own, but a block has one type, so at most one branch runs.
	 */
	@EventHandler
	public void interact(PlayerInteractEvent e){
		if(ownersInside.containsKey(e.getPlayer()) || visitors.containsKey(e.getPlayer())){
			if(!(e.getClickedBlock() == null)){
				// The iron door is the way out of an apartment.
				if(e.getClickedBlock().getType() == Material.IRON_DOOR_BLOCK){
					e.setCancelled(true);
	    			leavehouse(e.getPlayer());
	    		}
				if(e.getClickedBlock().getType() == Material.BREWING_STAND){
					if(e.getPlayer().isSneaking()){
						e.setCancelled(true);
						e.getPlayer().sendMessage(ChatColor.GOLD + "Oh man taking a hit from the bong");
						// 2400 ticks is two minutes at 20 ticks per second.
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 2400, 2));
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 2400, 100));
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 2400, 2));
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 2400, 1));
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 2400, 3));
						e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 2400, 2));
						e.getPlayer().closeInventory();
					}
					else{
						e.setCancelled(true);
						e.getPlayer().sendMessage(ChatColor.GOLD + "Sneak + Click me if you want to take a hit from the bong!");
					}
				}
				if(e.getClickedBlock().getType() == Material.TRIPWIRE_HOOK){
					// Removes every active effect, including those given by the brewing stand.
					for(PotionEffect effect : e.getPlayer().getActivePotionEffects()){
						e.getPlayer().removePotionEffect(effect.getType());
					}
				}
				if(e.getClickedBlock().getType() == Material.CHEST){
		    		// Same item-bank logic as the sign, keyed to the clicking player's own UUID,
		    		// so a visitor opens their own bank and not the host's.
		    		if(getConfig().getString(getuuid(e.getPlayer()) + ".inventory") == null){
			    		
			    		Inventory myInventory = Bukkit.createInventory(null, 6*9, ChatColor.GREEN + "item-bank");
		    			getConfig().set(getuuid(e.getPlayer()) + ".inventory", InventoryStringDeSerializer.InventoryToString(myInventory));
					    saveConfig();
			    	}else{
			    		Inventory myInventory = Bukkit.createInventory(null, 6*9, ChatColor.GREEN + "item-bank");
			    		myInventory.setContents(InventoryStringDeSerializer.StringToInventory(getConfig().getString(getuuid(e.getPlayer()) + ".inventory")).getContents());
			    		e.getPlayer().openInventory(myInventory);
			    		e.getPlayer().playSound(e.getPlayer().getLocation(), Sound.CHEST_OPEN,10, 1);			    		
			    	}
					e.setCancelled(true);
		    	}
				}
			}
	}
	/**
	 * Stores the window under the closing player's UUID, so whoever closes a bank window
	 * overwrites their own saved bank with its contents.
	 */
	@EventHandler
	public void closechest(InventoryCloseEvent e){
		// Contents are written back for windows whose title carries the green item-bank name.
		if(e.getInventory().getName().contains(ChatColor.GREEN + "item-bank") ){
			getConfig().set(e.getPlayer().getUniqueId().toString()+ ".inventory", InventoryStringDeSerializer.InventoryToString(e.getInventory()));
			saveConfig();
			((Player) e.getPlayer()).playSound(e.getPlayer().getLocation(), Sound.CHEST_CLOSE,10, 1);
			
		}
	}
	public void joinapp(Player joiner, Player host){
		visitors.put(host, joiner);
		for(Player p : ownersInside.keySet()){
			joiner.hidePlayer(p);
		}
		host.showPlayer(joiner);
	}
	
	@EventHandler
	public void pjoin(PlayerJoinEvent e){
		// On first join a section with houseid 0 is created, so later getInt lookups find a
		// defined "no apartment" value.
		if(!getConfig().contains(getuuid(e.getPlayer()))){
			getConfig().createSection(getuuid(e.getPlayer()));
			getConfig().set(getuuid(e.getPlayer())+ ".houseid", 0);
			saveConfig();
		}
	}
	@EventHandler
	public void pleave(PlayerQuitEvent e){
		// Player objects from a finished session are not reused, so an entry left in the maps
		// would never be cleared.
		leavehouse(e.getPlayer());
	}
	/**
	 * Runs on every move. The trigger is a bedrock block two below the player's position that lies
	 * within 3 blocks of Settings.appdoor.
	 */
	@EventHandler
	public void appartmententer(PlayerMoveEvent e){
		if (e.getPlayer().getLocation().subtract(0, 2, 0).getBlock().getType()== Material.BEDROCK){
			Block block = e.getPlayer().getLocation().subtract(0, 2, 0).getBlock();
				// Straight-line distance between block corners. Example: door at (100,64,200) and
				// bedrock at (102,64,201) gives sqrt(4+1), about 2.24, which is within 3.
				if(block.getLocation().distance(e.getPlayer().getWorld().getBlockAt(getConfig().getVector("Settings.appdoor").getBlockX(), 
						getConfig().getVector("Settings.appdoor").getBlockY(), 
						getConfig().getVector("Settings.appdoor").getBlockZ()).getLocation()) <= 3){
					if(!ownersInside.containsKey(e.getPlayer())){
						// Players without an apartment get this message on each move event while
						// they stand in range.
						if (!(getConfig().getInt(getuuid(e.getPlayer()) + ".houseid") == 0)){
							enterhouse(e.getPlayer());
						}else{
							e.getPlayer().sendMessage("You dont have a appartment");
				}
			}
		}
	}
}
}
