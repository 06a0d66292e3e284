/*
 * Bukkit plugin that teleports players to named warps, which may be grouped, to registered
 * Multiverse worlds, to other players after they accept a request, and back to their last
 * location. Commands go through onCommand and clicks go through the inner listener, and both reach
 * the same chain: an access check in playerMayTeleport, a Vault charge when an economy is present,
 * then teleportPlayer. Warps, worlds, /back targets and pending meet requests live in in-memory
 * maps that onEnable loads from YAML and onDisable writes back. The listener records /back
 * targets, drops meet requests of players who leave, and routes menu clicks by inventory title and
 * item-name prefix.
 */
package de.zalrarel.superluminal;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.api.MVWorldManager;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;
import com.onarandombox.MultiverseCore.destination.WorldDestination;
import com.onarandombox.MultiverseCore.enums.TeleportResult;

import de.zalrarel.spigotutil.InventoryGUI.InvMenuItemSelectedEvent;
import de.zalrarel.spigotutil.InventoryGUI.InventoryMenu;
import de.zalrarel.spigotutil.InventoryGUI.InventoryMenuState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Warps keyed by name. Every command argument is lowercased in onCommand, so command-made
	 * names are lowercase, and the main warp menu lowercases the clicked display name before the
	 * lookup. A rename must change both the key and Warp.name, because menus show w.name and look
	 * the warp up by it.
	 */
	private HashMap<String, Warp> warpList;
	/**
	 * Distinct group names. loadWarpList derives the list from the warps, while the command
	 * handlers add or remove entries themselves as they move warps between groups, so every
	 * handler that changes Warp.group has to keep this list in step.
	 */
	private ArrayList<String> warpGroupList;
	/**
	 * Registered worlds keyed by their superluminal name; each entry also holds the Multiverse
	 * world name that teleports and permission checks use.
	 */
	private HashMap<String, SuperluminalWorld> worldMap;

	/**
	 * Pending meet requests: the key is the UUID of the player being asked, the value lists the
	 * UUIDs of the players asking. removeMeetRequest leaves an empty list behind rather than
	 * deleting the key. The map is saved to and restored from cache.yml.
	 */
	private HashMap<UUID, ArrayList<UUID>> meetRequestsToTargetPlayers = new HashMap <>();
	/**
	 * One token per pending request, keyed "requesterUUID:targetUUID". Sending a request again
	 * puts a new token, so the older scheduled timeout task finds a different object and its
	 * remove(key, token) fails.
	 */
	private HashMap<String, Object> meetRequestTimers = new HashMap <>();
	/**
	 * Where /back sends each player. The listener fills it on command or plugin teleports and on
	 * death, and it survives restarts through cache.yml.
	 */
	private HashMap<UUID, Location> teleportUndoTarget = new HashMap <>();
	/**
	 * Players whose next teleport is a /back. The teleport listener consumes the mark and then
	 * drops the player's undo target instead of recording a new one, so /back cannot be chained
	 * while disableInfiniteTeleportUndo is true.
	 */
	private ArrayList<UUID> playerPerformsBack = new ArrayList <>();

	/**
	 * Built once by loadDefaultMenuItems from the config; warp menus copy defaultWarpItem for
	 * warps that have no item of their own, and every group icon is a copy of
	 * defaultWarpGroupItem.
	 */
	private ItemStack defaultWarpItem, defaultWarpGroupItem;
	/**
	 * Null when the configured name matches no material; it is handed to InventoryMenu as it is.
	 */
	private Material pageScrollItem;
	/**
	 * The menu titles and item-name prefixes act as routing keys: onMenuSelection picks its branch
	 * by exact title or by the group-title suffix, and recovers warp, group, world and player
	 * names by cutting these prefixes off display names. Changing one string here without the
	 * matching code breaks menu clicks. costPerBlockSymbol marks a price computed from distance,
	 * and removePermissionChar clears a permission.
	 */
	private static final String
			warpsInvTitle = "§b§lWarps §r§o§f- Superluminal",
			warpGroupInvTitleSuffix = " §r§o§b- Superluminal",
			worldsInvTitle = "§a§lWorlds §r§o§f- Superluminal",
			playerInvTitle = "§6§lMeet Players §r§o§f- Superluminal",
			backInvTitle = "§0§lBack §r§o§f- Superluminal",
			warpItemColor = "§b",
			warpGroupItemColor = "§9§l",
			worldItemColor = "§a",
			playerItemColor = "§6",
			payBackItemPrefix = "§fPay §l§c",
			removePermissionChar = "-", costPerBlockSymbol = "%",
			worldPermission = "superluminal.worlds",
			worldEditPermission = "superluminal.editworlds",
			meetPermission = "superluminal.meet",
			warpPermissionPrefix = "superluminal.warps.", costBypassPermission = "superluminal.nocost";
	/**
	 * All three files live in the plugin's data folder; warps.yml and worlds.yml hold one
	 * top-level section per entry, and cache.yml holds the "back" and "meetRequests" sections.
	 */
	private File warpsFile = new File (getDataFolder(), "warps.yml");
	private File worldsFile = new File (getDataFolder(), "worlds.yml");
	private File cacheFile = new File (getDataFolder(), "cache.yml");
	/**
	 * Stays null unless Vault supplies an Economy provider; every charging path checks for null
	 * and then lets the teleport go ahead free.
	 */
	private Economy economy = null;
	/**
	 * Null without Multiverse-Core. Cross-world checks then refuse, calculateDistance returns -1,
	 * and teleports use plain Bukkit teleport.
	 */
	private MultiverseCore mvc;
	/**
	 * Set in loadConfiguration; must be assigned before loadDefaultMenuItems runs, since that
	 * method reads from it.
	 */
	private FileConfiguration cfg;

	@Override
	public void onEnable () {
		//register listeners and load data
		message("Initiating engine, accelerating to superluminal...", false);
		getServer().getPluginManager().registerEvents(new EventListener(), this);
		// Configuration has to load before loadDefaultMenuItems below, which reads cfg; the warp
		// and world files do not depend on the config.
		loadConfiguration();
		loadWarpList();
		loadWorldList();
		loadDefaultMenuItems();
		loadCache();
		//connect with vault
		boolean foundVault = false;
		if (getServer().getPluginManager().isPluginEnabled("Vault")) {
			// The economy comes from Bukkit's services manager; with Vault enabled but no
			// registration, economy stays null and all teleports are free.
			RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
			if (rsp != null) {
				economy = rsp.getProvider();
				if (economy != null) {
					message("Connected successfully to Vault!", false);
					foundVault = true;
				}
			}
		}
		if (!foundVault)
			message("Unable to locate Vault, all warps will be for free!", false);
		//connect with Multiverse
		mvc = getMultiverse();

		message("Fueled up and ready to go!", false);
	}

	@Override
	public void onDisable () {
		//Save data
		saveWarpList();
		saveWorldList();
		saveCache();
		//Unregister this plugin's listeners
		HandlerList.unregisterAll(this);

		message("Superluminal engine powered down, reduced to normal speed!", false);
	}

	//----- Utility functions

	public static void message (String msg, boolean error) {
		// Console output; both branches prefix the plugin name so log lines can be traced to it.
		if (error) System.err.println("[superluminal] "+msg);
		else System.out.println("[superluminal] "+msg);
	}

	public static void message (String msg, boolean error, Player p) {
		// The error flag only selects the colour prefix put before the text sent to the player.
		if (error) p.sendMessage("§4"+msg);
		else p.sendMessage("§a"+msg);
	}

	/**
	 * Sends raw JSON text through the tellraw command run by the console, so clickable parts such
	 * as the meet answer buttons work; a null player or a null or empty message sends nothing.
	 */
	public static void sendJsonMessage (String jsonMsg, Player p) {
		if (p == null || jsonMsg == null || jsonMsg.equals(""))
			return;
		//the json message is sent via the tellraw command
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + p.getName() + " " + jsonMsg);
	}

	//----- Load & Save

	//warps
	public void saveWarpList () {
		// A fresh configuration is filled and then written over the whole file, so deleted warps
		// vanish from disk; each Warp writes its own section.
		FileConfiguration fc = new YamlConfiguration();
		for (Warp w:warpList.values())
			w.toConfigSection(fc);
		fc.options().copyDefaults(false);
		try {
			fc.save(warpsFile);
		} catch (IOException e) {
			message("Could not save the warps to file!", true);
			e.printStackTrace();
		}
	}

	public void loadWarpList () {
		// A missing file loads as an empty configuration and leaves both collections empty.
		FileConfiguration fc = YamlConfiguration.loadConfiguration(warpsFile);

		warpList = new HashMap <>();
		warpGroupList = new ArrayList <>();

		// Each top-level key is one warp section. The Warp constructor signals a failed parse with
		// an empty name, and such entries are reported and skipped.
		for (String path:fc.getValues(false).keySet()) {
			Warp w = new Warp(fc.getConfigurationSection(path));
			if (w.name.equals("")) {
				message("Failed to load warp "+path+" from "+warpsFile.getName()+"!", true);
				continue;
			}
			warpList.put(w.name, w);
		}

		//collect all groups
		for (Warp w:warpList.values()) {
			// Groups are collected with duplicates removed and empty or null groups left out, e.g.
			// warps in "hub", "hub" and "" give the list ["hub"].
			if (w.group != null && !w.group.equals("") && !warpGroupList.contains(w.group))
				warpGroupList.add(w.group);
		}
	}

	//worlds
	public void saveWorldList () {
		FileConfiguration fc = new YamlConfiguration();
		for (SuperluminalWorld sWorld:worldMap.values())
			sWorld.toConfigSection(fc);
		fc.options().copyDefaults(false);
		try {
			fc.save(worldsFile);
		} catch (IOException e) {
			message("Failed to save the Worlds! Below the doomsday cause:", true);
			e.printStackTrace();
		}
	}

	public void loadWorldList () {
		worldMap = new HashMap <>();

		// Same pattern as loadWarpList: one section per world, and an empty name marks an entry
		// that failed to parse.
		FileConfiguration fc = YamlConfiguration.loadConfiguration(worldsFile);
		for (String path:fc.getValues(false).keySet()) {
			SuperluminalWorld sWorld = new SuperluminalWorld(fc.getConfigurationSection(path));
			if (sWorld.name.equals("")) {
				message("Failed to load world "+path+" from "+worldsFile.getName()+"!", true);
				continue;
			}
			worldMap.put(sWorld.name, sWorld);
		}
	}

	//config
	public void loadConfiguration () {
		// addDefault together with copyDefaults(true) and saveConfig writes every missing key into
		// config.yml, and reloadConfig then makes cfg read the file. meetPlayerCost and backCost
		// default to the per-block symbol, so both are priced by distance unless changed.
		getConfig().addDefault("costPerBlock", 0.1);
		getConfig().addDefault("meetPlayerCost", costPerBlockSymbol);
		getConfig().addDefault("backCost", costPerBlockSymbol);
		getConfig().addDefault("setHandItemWithWarp", false);
		getConfig().addDefault("displayGlobalWarps", true);
		getConfig().addDefault("displayGlobalPlayers", true);
		getConfig().addDefault("meetRequestTimeout", 120);
		getConfig().addDefault("playTeleportSound", false);
		getConfig().addDefault("hideInaccessibleTeleports", true);
		getConfig().addDefault("disableInfiniteTeleportUndo", true);
		getConfig().addDefault("defaultWarpItem", "ender_pearl");
		getConfig().addDefault("defaultWarpItemDamage", 0);
		getConfig().addDefault("warpGroupItem", "enchanted_book");
		getConfig().addDefault("warpGroupItemDamage", 0);
		getConfig().addDefault("pageScrollItem", "arrow");
		getConfig().options().copyHeader(true);
		getConfig().options().header("You can find a description of all options here: https://www.spigotmc.org/resources/superluminal.25474/");
		getConfig().options().copyDefaults(true);
		saveConfig();
		reloadConfig();
		cfg = getConfig();
	}

	public void loadCache () {
		FileConfiguration fc = YamlConfiguration.loadConfiguration(cacheFile);
		boolean error = false;
		// read back and save it
		this.teleportUndoTarget = new HashMap <>();
		ConfigurationSection backSection = fc.getConfigurationSection("back");

		if (backSection != null) {
			// Each key is a player UUID string whose section is a serialized Location. A bad UUID
			// or location throws IllegalArgumentException, which skips only that entry and sets
			// the flag for one summary message.
			for (String uuid : backSection.getKeys(false)) {
				try {
					Location loc = Location.deserialize(backSection.getConfigurationSection(uuid).getValues(true));
					this.teleportUndoTarget.put(UUID.fromString(uuid), loc);
				} catch (IllegalArgumentException e) {
					error = true;
				}
			}
		}
		if (error) {
			message("Unable to load all values for the /back -command from cache.yml!", true);
		}
		// Reset so the second message reports only failures in the meet section.
		error = false;
		// read meet requests and save it
		this.meetRequestsToTargetPlayers = new HashMap<>();
		ConfigurationSection meetSection = fc.getConfigurationSection("meetRequests");
		if (meetSection != null) {

			for (String targetID : meetSection.getKeys(false)) {

				try {
					ArrayList<UUID> requests = new ArrayList<>();
					// Each target's value is a list of requester UUID strings; one unparsable UUID
					// drops the whole list for that target, since the catch covers the loop.
					for (String requestingPlayerID : meetSection.getStringList(targetID)) {
						requests.add(UUID.fromString(requestingPlayerID));
					}
					this.meetRequestsToTargetPlayers.put(UUID.fromString(targetID), requests);
				} catch (Exception e) {
					error = true;
				}
			}
		}
		if (error) {
			message("Unable to load all /meet requests from cache.yml!", true);
		}
	}

	public void saveCache () {
		FileConfiguration fc = new YamlConfiguration();

		for (Map.Entry<UUID, Location> entry : teleportUndoTarget.entrySet()) {
			// Locations are stored as nested sections under "back.<uuid>", the shape loadCache
			// reads back with getConfigurationSection.
			fc.createSection("back."+ entry.getKey().toString(), entry.getValue().serialize());
		}
		for (Map.Entry<UUID, ArrayList<UUID>> entry : meetRequestsToTargetPlayers.entrySet()) {
			// Null lists are skipped; the rest are saved as string lists under
			// "meetRequests.<targetUUID>".
			if (entry.getValue() == null || entry.getValue().toString().isEmpty())
				continue;
			ArrayList<String> requestingPlayersUUIDStringList = entry.getValue().stream()
					.map(UUID::toString)
					.collect(Collectors.toCollection(ArrayList::new));
			fc.set("meetRequests."+ entry.getKey().toString(), requestingPlayersUUIDStringList);
		}
		try {
			fc.save(cacheFile);
		} catch (IOException e) {
			message("Failed to save the cache to file!", true);
			e.printStackTrace();
		}
	}

	//----- Implement commands

	@Override
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders are refused for every command, since all handlers need a Player for
		// location, inventory and permissions.
		if (!(sender instanceof Player)) {
			message("All commands by superluminal can only be performed by a player!", true);
			return true;
		}
		Player p = (Player) sender;
		String cmdName = cmd.getName().toLowerCase();
		// Lowercasing every argument in place means warp, group and world names, permissions and
		// material names all reach the handlers in lowercase; "/setwarp Spawn Hub" creates warp
		// "spawn" in group "hub".
		for (int i = 0; i < args.length; i++)
			args[i] = args[i].toLowerCase();
		// Handlers that return false make Bukkit print the command's usage; this method itself
		// always returns true, and denied permissions are reported with a message instead.
		boolean permissionError = false;
		switch (cmdName) {
			//warps:
			case "warp":
				if (p.hasPermission("superluminal.warp"))
					this.openWarpInventory(p);
				else
					permissionError = true;
				break;
			case "setwarp":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps"))
					return this.setwarpCmd(p, args);
				else
					permissionError = true;
				break;
			case "editwarp":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps"))
					return editwarpCmd(p, args);
				else
					permissionError = true;
				break;
			case "delwarp":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps"))
					return delwarpCmd(p, args);
				else
					permissionError = true;
				break;
			case "editwgroup":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps"))
					return editwgroupCmd(args, p);
				else
					permissionError = true;
				break;
			case "delwgroup":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editwarps"))
					return delwgroupCmd(args, p);
				else
					permissionError = true;
				break;
			//worlds
			case "world":
				if (p.hasPermission(worldPermission))
					this.openWorldInventory(p);
				else
					permissionError = true;
				break;
			case "addworld":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editworlds"))
					return this.addworldCmd(args, p);
				else
					permissionError = true;
				break;
			case "editworld":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editworlds"))
					return editworldCmd(p, args);
				else
					permissionError = true;
				break;
			case "delworld":
				if (p.hasPermission("superluminal.edit") || p.hasPermission("superluminal.editworlds"))
					return delworldCmd(p, args);
				else
					permissionError = true;
				break;
			//player
			case "meet":
				if (p.hasPermission(meetPermission)) {
					//Check if this is an answer
					if (args.length == 2 && (args[0].equals("no") || args[0].equals("yes"))) {
						this.meetRequestAnswer(p, args);
					} else {
						//handle this as normal /meet command
						this.openPlayerInventory(p);
					}
				} else {
					permissionError = true;
				}
				break;
			case "back":
				if (p.hasPermission("superluminal.back"))
					this.backCmd(p);
				else
					permissionError = true;
				break;
		}
		if (permissionError) {
			message("You may not perform " + ChatColor.DARK_AQUA + cmdName + "§r§4!", true, p);
			return true;
		}
		return true;
	}

	@Override
	public List <String> onTabComplete (CommandSender sender, Command cmd, String alias, String[] args) {
		List <String> suggestions = new ArrayList <>();
		String cmdName = cmd.getName().toLowerCase();
		if (args.length == 1) {
			switch (cmdName) {
				case "editwarp":
				case "delwarp":
					if (args[0].length() > 0)
						for (String warpName : warpList.keySet()) {
							if (warpName.startsWith(args[0]))
								suggestions.add(warpName);
						}
					else
						suggestions.addAll(warpList.keySet());
					break;
				case "editwgroup":
				case "delwgroup":
					if (args[0].length() > 0)
						for (String groupName : warpGroupList) {
							if (groupName.startsWith(args[0]))
								suggestions.add(groupName);
						}
					else
						suggestions.addAll(warpGroupList);
					break;
				case "editworld":
					// The first argument of /editworld is the field to change, not a world name,
					// because that command works on the world the player stands in.
					for (String sugg:Arrays.asList("item", "name")) {
						if (sugg.startsWith(args[0]))
							suggestions.add(sugg);
					}
					break;
				case "delworld":
					for (String world:worldMap.keySet()) {
						if (world.startsWith(args[0])) {
							suggestions.add(world);
						}
					}
					break;
			}
		} else if (args.length == 2) {
			switch (cmdName) {
				case "setwarp":
					suggestions.addAll(warpGroupList);
					break;
				case "editwarp":
					// The fixed-size list from Arrays.asList replaces suggestions; it is never
					// added to, only filtered into a new list below.
					suggestions = Arrays.asList("cost", "group", "item", "name", "perm", "pos");
					break;
				case "editwgroup":
					suggestions = Arrays.asList("cost", "item", "name", "perm");
					break;
				case "delwgroup":
					suggestions.add("delwarps");
					break;
				default:
					return suggestions;
			}
			// With an empty second argument the whole list is returned unfiltered, e.g.
			// "/editwgroup hub " offers all four fields.
			if (args[1].length() > 0 && suggestions.size() > 0) {
				List <String> sugg = new ArrayList <>();
				for (String s:suggestions)
					if (s.startsWith(args[1]))
						sugg.add(s);
				return sugg;
			}
		} else if (args.length == 3) {
			// The third argument of "/editwarp <name> group" offers every known group without
			// prefix filtering.
			if (cmdName.equals("editwarp") && args[1].equals("group"))
				suggestions.addAll(warpGroupList);
		}
		return suggestions;
	}

	/**
	 * Returns false with no arguments so Bukkit shows usage. A duplicate name only prints an
	 * error. The icon starts as the configured default material, falls back to ENDER_PEARL when
	 * that is invalid or AIR, and is replaced by a copy of the held item when setHandItemWithWarp
	 * is true and the hand is not empty.
	 */
	private boolean setwarpCmd (Player p, String[] args) {
		if (args.length > 0) {
			if (warpList.containsKey(args[0])) {
				message("There already exists a warp with that name!", true, p);
			} else {
				Warp w = new Warp(p.getLocation(), args[0]);
				if (args.length > 1) {
					// A new group named in the second argument is added to warpGroupList here,
					// since loadWarpList only rebuilds that list at startup.
					w.group = args[1];
					if (!warpGroupList.contains(w.group))
						warpGroupList.add(w.group);
				}
				Material mat = Material.matchMaterial(cfg.getString("defaultWarpItem"));
				if (mat == null || mat == Material.AIR)
					w.item = new ItemStack(Material.ENDER_PEARL);
				else
					w.item = new ItemStack(mat);
				if (cfg.getBoolean("setHandItemWithWarp")) {
					// The held stack is copied and set to amount one so the stored icon does not
					// carry the stack size or change with the player's inventory.
					ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
					is.setAmount(1);
					if (is.getType() != Material.AIR)
						w.item = is;
				}
				warpList.put(w.name, w);
				message("Created new Warp!", false, p);
			}
			return true;
		}
		return false;
	}

	/**
	 * args[0] names the warp, args[1] the field and args[2] onward the value. Returning false
	 * shows usage; an unknown field name falls through the switch, changes nothing and returns
	 * true.
	 */
	private boolean editwarpCmd (Player p, String[] args) {
		if (args.length > 1) {
			if (warpList.containsKey(args[0])) {
				Warp w = warpList.get(args[0]);
				switch (args[1]) {
					case "name":
						if (args.length > 2) {
							if (warpList.containsKey(args[2])) {
								message("There already exists a warp with that name!", true, p);
								return true;
							}
							// The warp object is renamed and moved to the new key.
							w.name = args[2];
							warpList.remove(args[0]);
							warpList.put(args[2], w);
							message("Changed warp name!", false, p);
						} else {
							message("What should the new name be?", true, p);
							return false;
						}
						break;
					case "group":
						if (args.length > 2) {
							w.group = args[2];
							if (!warpGroupList.contains(args[2])) {
								warpGroupList.add(args[2]);
								message("Added warp to new group!", false, p);
							} else
								message("Updated warp group!", false, p);
						} else {
							// With no group given, a grouped warp leaves its group, while an
							// ungrouped warp gets a prompt for a group name.
							if (w.group.isEmpty()) {
								message("What should the new group be?", true, p);
								return false;
							} else {
								w.group = "";
								message("Isolated warp from group.", false, p);
								// The list is rebuilt from the remaining warps, so the old group
								// disappears when this was its last warp.
								warpGroupList = new ArrayList <>();
								for (Warp item:warpList.values()) {
									if (item.group != null && !item.group.equals("") && !warpGroupList.contains(item.group))
										warpGroupList.add(item.group);
								}
							}
						}
						break;
					case "pos":
						w.loc = p.getLocation();
						message("The warp will now target your location!", false, p);
						break;
					case "item":
						if (args.length > 2) {
							Material m = Material.matchMaterial(args[2]);
							if (m == null || m == Material.AIR) {
								message("Invalid item type!", true, p);
								return false;
							} else {
								ItemStack is = new ItemStack(m, 1);
								if (args.length > 3)
									try {
										// The optional fourth argument sets the item's durability,
										// e.g. "/editwarp spawn item wool 14" stores a wool icon
										// with damage 14.
										short damage = Short.parseShort(args[3]);
										is.setDurability(damage);
									} catch (NumberFormatException e) {
										message("The damage data must be a short number!", true, p);
										return false;
									}
								w.item = is;
								message("Updated the item of the warp " + w.name + "!", false, p);
							}
						} else {
							// Without a material argument, a copy of the held item becomes the
							// icon; the amount is cut to one after the copy.
							ItemStack hand = new ItemStack(p.getInventory().getItemInMainHand());
							if (hand.getType() != Material.AIR) {
								w.item = hand;
								w.item.setAmount(1);
								message("Adjusted the item of the warp " + w.name + "!", false, p);
							} else {
								message("Please take the item in your main hand or type the material (and durability)!", true, p);
								return false;
							}
						}
						break;
					case "perm":
						boolean showHelp = false;
						if (args.length > 2) {
							if (args[2].equals(removePermissionChar)) {
								w.permission = "";
								message("Now the warp " + w.name + " will not demand a permission.", false, p);
							} else {
								// Permissions are stored without prefix and limited to lowercase
								// letters and digits; the check uses warpPermissionPrefix plus the
								// stored value.
								if (args[2].matches("[a-z0-9]+")) {
									w.permission = args[2].toLowerCase();
									message("Updated permission for §b" + w.name + "§a!", false, p);
								} else
									showHelp = true;
							}
						} else
							showHelp = true;
						if (showHelp) {
							if (w.permission.equals("")) {
								message("For the warp §b" + w.name + "§a is currently" + "§b no permission§a set.", false, p);
							} else {
								message("For the warp §b" + w.name + "§a is the permission §o" +
										warpPermissionPrefix + "§b" + w.permission + "§r§a set.", false, p);
							}
							message("§fEnter a new permission (without prefix, it only may contain letters and decimals), " +
									"enter §7" + removePermissionChar + "§f to remove a permission, or leave it blank to get this message.", false, p);
							message("§f/editwarp " + w.name + " perm [typehere]", false, p);
						}
						// The perm branch returns here, so it never reaches the shared return
						// below whether it changed the warp or only showed help.
						return true;
					case "cost":
						if (args.length > 2) {
							if (args[2].equals(costPerBlockSymbol)) {
								w.cost = args[2];
								message("The warp " + w.name + " will now be charged per block.", false, p);
							} else {
								boolean success = true;
								// A comma is accepted as decimal mark: "1,5" becomes "1.5" and is
								// stored as that string. Warp.cost is a string where "" means
								// free, the symbol means per block, and anything else is parsed as
								// a price when charged.
								args[2] = args[2].toLowerCase().replace(',', '.');
								double cost = -1D;
								try {
									cost = Double.parseDouble(args[2]);
									if (cost > 0)
										w.cost = args[2];
									else if (cost == 0) {
										w.cost = "";
										message("The warp " + w.name + " will be now for free!", false, p);
										return true;
									} else
										success = false;
								} catch (NumberFormatException e) {
									success = false;
								}
								if (!success) {
									message("Please specify the amount to price the warp (no currency symbol, at least zero) or type "
											+costPerBlockSymbol+" calculate the price in real-time based on the distance to skip.", true, p);
									return false;
								}
								// The formatted amount appears only when an economy is connected;
								// otherwise the raw input string is echoed.
								message("The warp " + w.name + " will cost now " + (economy == null ? args[2] : economy.format(cost)), false, p);
							}
						} else {
							// Giving no value resets the warp to free.
							w.cost = "";
							message("The warp " + w.name + " will be now for free!", false, p);
						}
				}
			} else {
				message("I do not remember this warp...", true, p);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * After removal the group is dropped from warpGroupList only when no remaining warp is in it;
	 * the case-insensitive comparison matches group names that differ only in case.
	 */
	private boolean delwarpCmd (Player p, String[] args) {
		if (args.length > 0) {
			if (warpList.containsKey(args[0])) {
				String group = warpList.get(args[0]).group;
				warpList.remove(args[0]);
				message("Deleted warp " + args[0] + "!", false, p);
				// Warps without a group leave warpGroupList untouched.
				if (group.isEmpty())
					return true;
				for (Warp w:warpList.values()) {
					if (w.group.equalsIgnoreCase(group)) {
						return true;
					}
				}
				warpGroupList.remove(group);
				message("The group " + group + " vanished, it is empty!", false, p);
			} else
				message("No need to delete this warp!", true, p);
			return true;
		}
		return false;
	}

	/**
	 * Changes one field for all warps of a group; returns the inverse of printCommandUsage, so any
	 * path that sets it makes Bukkit show usage.
	 */
	private boolean editwgroupCmd (String[] args, Player p) {
		boolean printCommandUsage = false;
		if (args.length > 0) {
			if (warpGroupList.contains(args[0])) {
				if (args.length > 1) {
					switch (args[1]) {
						case "name":
							if (args.length > 2) {
								// Every warp of the old group moves to the new name. If that name
								// already exists, the two groups merge and no new list entry is
								// added.
								for (Warp w:warpList.values()) {
									if (w.group.equalsIgnoreCase(args[0])) {
										w.group = args[2];
									}
								}
								warpGroupList.remove(args[0]);
								if (warpGroupList.contains(args[2]))
									message("Merged group " + args[0] + " into group " + args[2] + "!", false, p);
								else {
									warpGroupList.add(args[2]);
									message("Renamed group!", false, p);
								}
							} else {
								message("Your creativity is in demand! We need a cool name for the warp group!", true, p);
								printCommandUsage = true;
							}
							break;
						case "cost":
							if (args.length > 2) {
								// Accepts the per-block symbol, zero (stored as "" so the warps
								// become free) or a positive number stored as typed after comma
								// replacement; a negative or unparsable value leaves success false
								// and changes nothing.
								String newCost = args[2].replace(',', '.');
								boolean success = false;
								if (newCost.equals(costPerBlockSymbol)) {
									success = true;
									message("All warps in the group " + args[0] + " will be now charged per block.", false, p);
								} else {
									try {
										double cost = Double.parseDouble(newCost);
										if (cost == 0) {
											newCost = "";
											message("All warps in the group " + args[0] + " will be now complimentary!", false, p);
											success = true;
										} else if (cost > 0D) {
											message("All warps in the group " + args[0] + " will now cost " + (economy == null ? newCost : economy.format(cost)), false, p);
											success = true;
										}
									} catch (NumberFormatException ignore) {
									}
								}
								if (success) {
									for (Warp w:warpList.values())
										if (w.group.equalsIgnoreCase(args[0]))
											w.cost = newCost;
								} else {
									message("Please specify the amount to price the warps (no currency symbol) or type "+ costPerBlockSymbol +
											" calculate the price in real-time based on the distance to skip", true, p);
									printCommandUsage = true;
								}
							} else {
								// No value makes every warp of the group free; this branch
								// compares group names case-sensitively.
								for (Warp w:warpList.values())
									if (w.group.equals(args[0]))
										w.cost = "";
								message("All warps in the group " + args[0] + " will be now complimentary!", false, p);
							}
							break;
						case "perm":
							if (args.length > 2) {
								if (args[2].equals(removePermissionChar)) {
									for (Warp w:warpList.values()) {
										if (w.group.equals(args[0])) {
											w.permission = "";
										}
									}
									message("Removed permissions from warps in the group §b" + args[0] + "§a!", false, p);
								} else {
									// Same rule as a single warp's permission: lowercase letters
									// and digits only, stored without prefix.
									if (args[2].matches("[a-z0-9]+")) {
										for (Warp w:warpList.values()) {
											if (w.group.equals(args[0])) {
												w.permission = args[2];
												warpList.put(w.name, w);
											}
										}
										message("Updated permissions for group §b" + args[0] + "§a!", false, p);
									} else
										message("§fPlease enter a new permission (without the prefix, it only may contain letters and decimals), " +
												"type §7-§f to remove the permissions, or leave it blank to show which permissions are set.\n" +
												"/editwgroup " + args[0] + " perm [typehere]", false, p);
								}
							} else {
								message("§fPlease enter a new permission (without the prefix, it only may contain letters and decimals), " +
										"type §7-§f to remove the permissions, or leave it blank to show which permissions are set.\n" +
										"/editwgroup " + args[0] + " perm [typehere]", false, p);
								// With no value, the distinct non-empty permissions of the group's
								// warps are gathered to show which ones are in use.
								ArrayList <String> permissions = new ArrayList <>();
								for (Warp w:warpList.values()) {
									if (w.group.equals(args[0]) && !w.permission.equals("") && !permissions.contains(w.permission))
										permissions.add(w.permission);
								}
								if (permissions.size() == 0)
									message("Every warp in the group §b" + args[0] + "§a demands" + "§b no permission§a.", false, p);
								else {
									message("Warps in the group §b" + args[0] + "§a demand these permissions " +
											"(all prefixed with §o" + warpPermissionPrefix + "§r§a):", false, p);
									String permList = "";
									String separator = "§a, §b";
									for (String perm:permissions) {
										permList += "§b" + perm + separator;
									}
									// The list has at least one entry here, so the cut is in
									// range; for permissions "a" and "b" the loop builds "§ba§a,
									// §bb§a, §b" and the cut removes the final separator.
									permList = permList.substring(0, permList.length() - separator.length()); //remove the trailing separator
									message(permList, false, p);
								}
							}
							break;
						case "item":
							if (args.length > 2) {
								Material m = Material.matchMaterial(args[2]);
								if (m != null && m != Material.AIR) {
									ItemStack is = new ItemStack(m, 1);
									if (args.length > 3)
										try {
											// An invalid damage value sets printCommandUsage but
											// the loop below still applies the item, keeping
											// default damage.
											is.setDurability(Short.parseShort(args[3]));
										} catch (Exception e) {
											message("The item damage must be a short number!", true, p);
											printCommandUsage = true;
										}
									for (Warp w:warpList.values()) {
										if (w.group.equalsIgnoreCase(args[0])) {
											// Every warp of the group is given the same ItemStack
											// object.
											w.item = is;
											warpList.put(w.name, w);
										}
									}
									message("Updated warp items!", false, p);
								} else {
									message("Invalid item name!", true, p);
									printCommandUsage = true;
								}
							} else {
								ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
								is.setAmount(1);
								if (is.getType() != Material.AIR) {
									for (Warp w:warpList.values()) {
										if (w.group.equalsIgnoreCase(args[0])) {
											w.item = is;
											warpList.put(w.name, w);
										}
									}
									message("Updated warp items!", false, p);
								} else {
									message("Invalid Item!", true, p);
									printCommandUsage = true;
								}
							}
							break;
					}
				} else
					printCommandUsage = true;
			} else {
				message("This warp group does not exist!", true, p);
				printCommandUsage = true;
			}
		} else
			printCommandUsage = true;
		return !printCommandUsage;
	}

	/**
	 * With only a group name, the group is removed and its warps become ungrouped. With "delwarps"
	 * the group and its warps are removed. Any other second argument changes nothing and returns
	 * false.
	 */
	private boolean delwgroupCmd (String[] args, Player p) {
		boolean printCommandUsage = false;
		if (args.length > 0) {
			if (warpGroupList.contains(args[0])) {
				// An invalid second argument leaves the group as it is.
				if (args.length < 2 || args[1].equals("delwarps"))
					warpGroupList.remove(args[0]);
				if (args.length > 1) {
					if (args[1].equals("delwarps")) {
						// Iterates over a copy of the values because warpList is modified during
						// the loop; removing from the map while iterating its own view would throw
						// ConcurrentModificationException.
						ArrayList <Warp> allWarps = new ArrayList <>(warpList.values());
						for (Warp w:allWarps) {
							if (w.group.equalsIgnoreCase(args[0])) {
								warpList.remove(w.name);
							}
						}
						message("Removed the group " + args[0] + " with all its warps!", false, p);
					} else {
						message("The second parameter con only be 'delwarps'", true, p);
						printCommandUsage = true;
					}
				} else {
					for (Warp w:warpList.values()) {
						if (w.group.equalsIgnoreCase(args[0])) {
							w.group = "";
							warpList.put(w.name, w);
						}
					}
					message("Removed the group " + args[0] + ", warps are straying around.", false, p);
				}
			} else {
				message("This group does not exist!", true, p);
				printCommandUsage = true;
			}
		} else {
			message("Please name the group to delete and add §odelwarps§r§4 if you want to delete the warps in it!", true, p);
			printCommandUsage = true;
		}
		return !printCommandUsage;
	}

	/**
	 * Returns true when the teleport may proceed: the warp is free, the player has cost bypass, or
	 * there is no economy, or the computed cost is zero. Returns false when the payment fails. A
	 * negative computed cost (an unknown distance) also returns false, which blocks the warp.
	 */
	private boolean payWarp (Warp w, Player p) {
		// Early return covers a free warp, the bypass permission, and a server without an economy.
		if (w.cost == null || w.cost.equals("") || p.hasPermission(costBypassPermission) || economy == null)
			return true;
		double cost;
		if (w.cost.equals(costPerBlockSymbol)) {
			// The configured rate is used as a positive number and multiplied by the distance: a
			// rate of 0.1 and a distance of 250 blocks give a charge of 25.0.
			cost = cfg.getDouble("costPerBlock", 0.1);
			if (cost < 0D)
				cost *= -1;
			// If calculateDistance returns -1 or -2, the cost becomes negative and the warp is
			// refused below.
			cost *= this.calculateDistance(w.loc, p);
		} else {
			try {
				// A fixed price is parsed from the stored string; an unparsable price is cleared
				// to "", which makes the warp free from now on and is written out on the next
				// save.
				cost = Double.parseDouble(w.cost);
			} catch (NumberFormatException e) {
				message("The price of the warp is crabbed, it is considered complimentary!", true, p);
				w.cost = "";
				return true;
			}
		}

		// Only positive amounts are withdrawn. A failed withdrawal falls through to the last line,
		// which returns false because the cost is not zero.
		if (cost > 0) {
			EconomyResponse er = economy.withdrawPlayer(p, cost);
			if (er.transactionSuccess()) {
				message("The teleport withdrew " + economy.format(cost) + "!", false, p);
				return true;
			} else {
				message("Failed to pay the warp fee! (" + er.errorMessage + ")", true, p);
			}
		}
		return cost == 0;
	}

	/**
	 * Access, warp permission and payment are checked in that order, so a player is charged only
	 * after both checks pass; the inventory closes in every case, including refusals.
	 */
	private void warpTo (Player p, Warp w) {
		if (playerMayTeleport(p, w.loc, w.name))
			if (w.permission.equals("") || p.hasPermission(warpPermissionPrefix + w.permission)) {
				if (payWarp(w, p))
					teleportPlayer(p, w.loc);
			} else {
				message("You don't have the permission to warp to " + w.name + "!", true, p);
			}
		p.closeInventory();
	}

	/**
	 * Registers the world the player stands in, which must be known to Multiverse. Duplicates are
	 * found by Multiverse world name; a superluminal name that is already taken is replaced by
	 * put.
	 */
	private boolean addworldCmd (String[] args, Player p) {
		if (mvc != null) {
			if (mvc.getMVWorldManager().isMVWorld(p.getWorld())) {
				MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
				String mvWorldName = mvWorld.getName();
				for (SuperluminalWorld sWorld:worldMap.values()) {
					if (mvWorldName.equals(sWorld.mvWorldName)) {
						message("This world is already known to superluminal as " + sWorld.name + "!", true, p);
						return true;
					} 
				}
				SuperluminalWorld sWorld = new SuperluminalWorld();
				sWorld.mvWorldName = mvWorldName;
				if (args.length > 0) {
					sWorld.name = args[0];
				} else {
					// Without a name argument, the Multiverse alias is used, lowercased like typed
					// names.
					sWorld.name = mvWorld.getAlias().toLowerCase();
				}
				worldMap.put(sWorld.name, sWorld);
				message("Saved the current world as " + sWorld.name, false, p);
			} else
				message("Your world must be assigned to multiverse at first!", true, p);
		} else
			message("This function requires Multiverse!", true, p);
		return true;
	}

	/**
	 * With a name, removes that entry. Without one, removes the entry whose Multiverse name
	 * matches the player's current world.
	 */
	private boolean delworldCmd (Player p, String[] args) {
		if (args.length > 0) {
			if (worldMap.containsKey(args[0])) {
				worldMap.remove(args[0]);
				message("The world " + args[0] + " will no longer appear in superluminal", false, p);
			} else
				message("No need to delete the world " + args[0], false, p);
		} else {
			if (mvc == null) {
				message("You need MultiverseCore to use this command without parameter!", true, p);
				return false;
			}
			MultiverseWorld currentMVWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
			if (currentMVWorld != null) {
				for (SuperluminalWorld sWorld:worldMap.values()) {
					if (currentMVWorld.getName().equals(sWorld.mvWorldName)) {
						// Returning right after removing keeps the loop from advancing over the
						// modified values view.
						worldMap.remove(sWorld.name);
						message("Removed this world from superluminal!", false, p);
						return true;
					}
				}
				message("Your current world was not listed in superluminal!", false, p);
			} else
				message("Your current world could not be found in Multiverse!", true, p);
		}
		return true;
	}

	/**
	 * Works on the world the player is in, resolved by getCurrentSWorld, which prints its own
	 * error when it returns null. args[0] picks "name" or "item"; the value follows.
	 */
	private boolean editworldCmd (Player p, String[] args) {
		boolean printCommandUsage = false;
		if (args.length > 0) {
			switch (args[0]) {
				case "name":
					if (args.length > 1) {
						SuperluminalWorld sWorld = getCurrentSWorld(p);
						if (sWorld != null) {
							// The new name must be free; the entry is then moved from its old key
							// to the new one and its name field updated, keeping key and name
							// equal.
							if (!worldMap.containsKey(args[1])) {
								worldMap.remove(sWorld.name);
								sWorld.name = args[1];
								worldMap.put(args[1], sWorld);
								message("This world will now be labeled " + args[1], false, p);
							} else {
								message("There already exists a world with that name!", true, p);
							}
						}
					} else {
						message("Please type in the new name!", true, p);
						printCommandUsage = true;
					}
					break;
				case "item":
					SuperluminalWorld sWorld = getCurrentSWorld(p);
					if (sWorld != null) {
						if (args.length > 1) {
							Material m = Material.matchMaterial(args[1]);
							if (m != null && m != Material.AIR) {
								ItemStack is = new ItemStack(m, 1);
								if (args.length > 2) {
									try {
										// Optional durability for the world icon. A bad number
										// prints an error and requests usage, but the item below
										// is still stored with default damage.
										short damage = Short.parseShort(args[2]);
										is.setDurability(damage);
									} catch (NumberFormatException e) {
										message("The damage data must be a short number!", true, p);
										printCommandUsage = true;
									}
								}
								sWorld.item = is;
								worldMap.put(sWorld.name, sWorld);
								message("Updated the item of this world!", false, p);
							} else {
								message("Invalid item type!", true, p);
								printCommandUsage = true;
							}
						} else {
							ItemStack is = new ItemStack(p.getInventory().getItemInMainHand());
							if (!is.getType().equals(Material.AIR)) {
								is.setAmount(1);
								sWorld.item = is;
								worldMap.put(sWorld.name, sWorld);
								message("Updated the item of this world!", false, p);
							} else {
								message("You must hold an Item in your main hand or enter the type (and damage)!", true, p);
								printCommandUsage = true;
							}
						}
					} else
						message("Your current world was not found in superluminal! Try /addworld", true, p);
					break;
				default:
					message("The fist parameter must be §oitem§r§4 or §oname§r§4!", true, p);
					printCommandUsage = true;
					break;
			}
		} else
			printCommandUsage = true;
		return !printCommandUsage;
	}

	private void meetRequestAnswer (Player targetPlayer, String[] args) {
		// args[1] is the requester's name, already lowercased; only online players are found.
		Player requestPlayer = Bukkit.getPlayer(args[1]);
		if (requestPlayer != null) {
			if (meetRequestExists(targetPlayer, requestPlayer)) {
				if (args[0].equals("no")) {
					removeMeetRequest(requestPlayer, targetPlayer);
					message(targetPlayer.getName()+" declined your request!", true, requestPlayer);
					message(requestPlayer.getName() + " will not teleport to you.", false, targetPlayer);
				} else if (playerMayTeleport(requestPlayer, targetPlayer.getLocation(), targetPlayer.getName())) {
					if (payMeetPlayer(requestPlayer, targetPlayer)) {
						teleportPlayer(requestPlayer, targetPlayer.getLocation());
						message(args[1] + " arrived now!", false, targetPlayer);
					} else
						message(args[1]+" failed to pay the teleport!", true, targetPlayer);
				} else
					message(args[1]+" may not access your location!", true, targetPlayer);
			}else
				message(args[1]+" does no request to meet you!", true, targetPlayer);
			// The request is removed after every answer, accepted, refused or failed, so the same
			// request cannot be answered twice.
			removeMeetRequest(requestPlayer, targetPlayer);
		} else
			message("The Player "+args[1]+" couldn't be found on the server!", true, targetPlayer);
	}

	private boolean meetRequestExists (Player targetPlayer, Player requestPlayer) {
		ArrayList<UUID> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer.getUniqueId());
		return requestingPlayers != null && requestingPlayers.contains(requestPlayer.getUniqueId());
	}

	/**
	 * getCostFromConfig returns -0.5 for an unparsable setting, which is warned about and treated
	 * as free. Other negatives come from an unknown distance (-1 or -2) and are also free. Zero
	 * and positive amounts go through withdrawPlayer.
	 */
	private boolean payMeetPlayer (Player requestPlayer, Player targetPlayer) {
		if (economy == null || requestPlayer.hasPermission(costBypassPermission))
			return true;
		double cost = this.getCostFromConfig("meetPlayerCost", requestPlayer, targetPlayer.getLocation());
		if (cost == -.5) {
			message("The price to meet a player is crabbed, it is considered complimentary!", true, requestPlayer);
		} else if (cost < 0) {
			return true;
		} else {
			EconomyResponse er = economy.withdrawPlayer(requestPlayer, cost);
			if (!er.transactionSuccess()) {
				message("Failed to pay the teleport fee! (" + er.errorMessage + ")", true, requestPlayer);
				return false;
			} else
				message("The teleport withdrew " + economy.format(cost) + "!", false, requestPlayer);
		}
		return true;
	}

	/**
	 * Leaves an empty list under the target's key instead of deleting it, and creates one when
	 * none existed.
	 */
	private void removeMeetRequest (Player requestPlayer, Player targetPlayer) {
		ArrayList <UUID> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer.getUniqueId());
		if (requestingPlayers == null) {
			requestingPlayers = new ArrayList <>();
		} else {
			requestingPlayers.remove(requestPlayer.getUniqueId());
		}
		this.meetRequestsToTargetPlayers.put(targetPlayer.getUniqueId(), requestingPlayers);
	}

	private void startMeetRequestTimeout (Player requestPlayer, Player targetPlayer) {
		// Start timeout
		long delayInSeconds = cfg.getInt("meetRequestTimeout", 120);
		if (delayInSeconds > 0) {
			String timerKey = requestPlayer.getUniqueId() + ":" + targetPlayer.getUniqueId();
			Object timer = new Object();
			meetRequestTimers.put(timerKey, timer);
			getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
				// Checks the request again when the timer fires, because an earlier answer or
				// cancel will already have removed it; a request sent again has a newer timer.
				if (meetRequestTimers.remove(timerKey, timer) && meetRequestExists(targetPlayer, requestPlayer)) {
					message(targetPlayer.getName() + " didn't answered your meet request!", true, requestPlayer);
					removeMeetRequest(requestPlayer, targetPlayer);
				}
			}, 20 * delayInSeconds);
		}
	}

	/**
	 * Selecting a player who already has a pending request from this player cancels it, so the
	 * menu item toggles.
	 */
	private void meetPlayer (Player requestPlayer, Player targetPlayer) {
		if(requestPlayer.equals(targetPlayer)) {
			message("You do not need to teleport to yourself!", true, requestPlayer);
			return;
		}
		if(meetRequestExists(targetPlayer, requestPlayer)) {
			removeMeetRequest(requestPlayer, targetPlayer);
			message(requestPlayer.getName()+" wants no longer to meet you.", false, targetPlayer);
			message("You canceled your request to "+targetPlayer.getName()+"!", false, requestPlayer);
		} else {
			// Players with this permission skip the request and teleport at once after the access
			// and payment checks.
			if (requestPlayer.hasPermission("superluminal.norequest")) {
				if (playerMayTeleport(requestPlayer, targetPlayer.getLocation(), targetPlayer.getName())) {
					if (payMeetPlayer(requestPlayer, targetPlayer)) {
						teleportPlayer(requestPlayer, targetPlayer.getLocation());
					}
				}
			} else {
				// Duplicates cannot enter the list here, since an existing request took the cancel
				// branch above.
				ArrayList <UUID> requestingPlayers = meetRequestsToTargetPlayers.get(targetPlayer.getUniqueId());
				if (requestingPlayers == null)
					requestingPlayers = new ArrayList <>();
				requestingPlayers.add(requestPlayer.getUniqueId());
				meetRequestsToTargetPlayers.put(targetPlayer.getUniqueId(), requestingPlayers);
				// Create JSON message
				String jsonRequestMessage = "[{\"text\":\"May \",\"color\":\"dark_aqua\"},{\"text\":\"";
				jsonRequestMessage += requestPlayer.getName();
				jsonRequestMessage += "\",\"bold\":true,\"color\":\"aqua\"},{\"text\":\" teleport to you?\",\"color\":\"dark_aqua\"},{\"text\":\" \"},{\"text\":\"yes\",\"bold\":true,\"italic\":true,\"color\":\"green\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
				jsonRequestMessage += "/meet yes "+requestPlayer.getName();
				jsonRequestMessage += "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click to accept!\"}},{\"text\":\" | \"},{\"text\":\"no\",\"bold\":true,\"italic\":true,\"color\":\"dark_red\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"";
				jsonRequestMessage += "/meet no "+requestPlayer.getName();
				jsonRequestMessage += "\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click to decline!\"}}]";
	
				sendJsonMessage(jsonRequestMessage, targetPlayer);
				message(targetPlayer.getName()+" recieved a meet request!", false, requestPlayer);
	
				// The timer starts only after the request is stored, so when it fires,
				// meetRequestExists sees the request unless it was answered or cancelled.
				this.startMeetRequestTimeout(requestPlayer, targetPlayer);
			}
		}
	}

	/**
	 * Checks access first. A positive cost, with an economy and no bypass, opens a one-item
	 * confirmation menu; clicking the emerald triggers payAndUndoTeleport. Every other case,
	 * including the negative costs -0.5 for a bad setting and -1 or -2 for an unknown distance,
	 * teleports free.
	 */
	private void backCmd (Player p) {
		Location lastLocation = teleportUndoTarget.get(p.getUniqueId());
		if (lastLocation == null) {
			message("Unable to find your previous location!", true, p);
		} else if (playerMayTeleport(p, lastLocation, "your previous location")){
			double cost = this.getCostFromConfig("backCost", p, lastLocation);
			if (cost > 0 && !p.hasPermission(costBypassPermission) && economy != null) {
				ItemStack payItem = new ItemStack(Material.EMERALD);
				ItemMeta meta = payItem.getItemMeta();
				meta.setDisplayName(payBackItemPrefix + economy.format(cost));
				ArrayList<String> lore = new ArrayList<>();
				lore.add("to undo your last");
				lore.add("teleportation!");
				lore.add("§odistance: "+ calculateDistance(lastLocation, p));
				meta.setLore(lore);
				payItem.setItemMeta(meta);
				ArrayList<ItemStack> menuItems = new ArrayList<>();
				menuItems.add(payItem);
				InventoryMenu menu = new InventoryMenu(backInvTitle, menuItems, this);
				menu.showMenu(p);
			} else {
				if (cost == -.5) {
					// This warning goes to the server console, not to the player.
					message("The price to jump to your last location (in the configuration file) is crabbed, it is considered complimentary!", true);
				}
				// The mark is set before teleporting so the teleport listener consumes it on this
				// very teleport and discards the undo target.
				if (cfg.getBoolean("disableInfiniteTeleportUndo", true) && !playerPerformsBack.contains(p.getUniqueId()))
					playerPerformsBack.add(p.getUniqueId());
				teleportPlayer(p, lastLocation);
			}
		}
	}

	/**
	 * Runs when the player clicks the confirmation item. The cost is computed again at this
	 * moment, so it follows the player's current distance; access was checked in backCmd when the
	 * menu opened. No teleport happens when the cost is not positive or payment fails.
	 */
	private void payAndUndoTeleport (Player p) {
		Location lastLocation = teleportUndoTarget.get(p.getUniqueId());
		if (!(lastLocation == null || economy == null)) {
			double cost = this.getCostFromConfig("backCost", p, lastLocation);
			if (cost > 0D) {
				EconomyResponse response = economy.withdrawPlayer(p, cost);
				if (response.transactionSuccess()) {
					message("The teleport withdrew " + economy.format(cost) + "!", false, p);
					if (cfg.getBoolean("disableInfiniteTeleportUndo", true) && !playerPerformsBack.contains(p.getUniqueId()))
						playerPerformsBack.add(p.getUniqueId());
					teleportPlayer(p, lastLocation);
				} else {
					message("Failed to pay the teleport fee! (" + response.errorMessage + ")", true, p);
				}
			}
		}
	}

	//----- Create Inventories

	private void openWarpInventory (Player p) {
		//check for warps to show
		ArrayList <Warp> grouplessWarpsToShow = new ArrayList <>();
		ArrayList <String> groupsToShow;
		// Four cases come from displayGlobalWarps and hideInaccessibleTeleports. Ungrouped warps
		// appear directly and each group appears as one item. When hiding, a group shows only if
		// the player may use at least one of its warps. The global, non-hiding case shows every
		// known group.
		if (cfg.getBoolean("displayGlobalWarps", true)) {
			if (cfg.getBoolean("hideInaccessibleTeleports", true)) {
				groupsToShow = new ArrayList <>();
				for (Warp w:warpList.values()) {
					if (w.permission.equals("") || p.hasPermission(warpPermissionPrefix + w.permission)) {
						if (w.group.equals(""))
							grouplessWarpsToShow.add(w);
						else if (!groupsToShow.contains(w.group)) {
							groupsToShow.add(w.group);
						}
					}
				}
			} else {
				for (Warp w:warpList.values()) {
					if (w.group.equals(""))
						grouplessWarpsToShow.add(w);
				}
				groupsToShow = new ArrayList <>(warpGroupList);
			}
		} else {
			if (cfg.getBoolean("hideInaccessibleTeleports", true)) {
				groupsToShow = new ArrayList <>();
				for (Warp w:warpList.values()) {
					// In local mode only warps in the player's current world count, both for
					// direct items and for deciding which groups appear.
					if (w.loc.getWorld().equals(p.getWorld()))
						if (w.permission.equals("") || p.hasPermission(warpPermissionPrefix + w.permission)) {
							if (w.group.equals(""))
								grouplessWarpsToShow.add(w);
							else if (!groupsToShow.contains(w.group)) {
								groupsToShow.add(w.group);
							}
						}
				}
			} else {
				groupsToShow = new ArrayList <>();
				for (Warp w:warpList.values()) {
					if (w.loc.getWorld().equals(p.getWorld()))
						if (w.group.equals(""))
							grouplessWarpsToShow.add(w);
						else if (!groupsToShow.contains(w.group)) {
							groupsToShow.add(w.group);
						}
				}
			}
		}
		// Groups are sorted by name and warps by Warp's own ordering; group items come before warp
		// items in the menu.
		Collections.sort(grouplessWarpsToShow);
		Collections.sort(groupsToShow);

		//create item stacks for all warps
		ArrayList <ItemStack> items = new ArrayList <>();
		for (String group:groupsToShow) {
			ItemStack item = new ItemStack(defaultWarpGroupItem);
			ItemMeta meta = item.getItemMeta();
			// The group name is recovered from this display name in onMenuSelection by cutting
			// warpGroupItemColor off again.
			meta.setDisplayName(warpGroupItemColor + group);
			item.setItemMeta(meta);
			items.add(item);
		}
		for (Warp w:grouplessWarpsToShow) {
			ItemStack item;
			if (w.item == null) {
				item = new ItemStack(defaultWarpItem);
			} else {
				// Warp icons are copied so the meta set below does not change the stored item.
				item = new ItemStack(w.item);
			}
			item.setItemMeta(this.createWarpMeta(w, p, item.getItemMeta()));
			items.add(item);
		}
		InventoryMenu menu = new InventoryMenu(warpsInvTitle, items, this);
		menu.setScrollItemMaterial(pageScrollItem);
		menu.setPlayNavigationClickSound(true);
		InventoryMenuState result = menu.showMenu(p);
		// NO_ITEMS_GIVEN is the menu's result for an empty item list.
		if (result.equals(InventoryMenuState.NO_ITEMS_GIVEN))
			message("No warps found!", true, p);
	}

	private void openWarpGroupInventory (Player p, String group) {
		//check for warps to show
		ArrayList <Warp> warpsToShow = new ArrayList <>();
		// Same filters as the main menu, limited to one group; the back item lets the listener
		// reopen the main warp menu.
		if (cfg.getBoolean("displayGlobalWarps", true)) {
			if (cfg.getBoolean("hideInaccessibleTeleports", true)) {
				for (Warp w:warpList.values()) {
					if (w.group.equals(group) && (w.permission.equals("") || p.hasPermission(warpPermissionPrefix + w.permission))) {
						warpsToShow.add(w);
					}
				}
			} else {
				for (Warp w:warpList.values()) {
					if (w.group.equals(group)) {
						warpsToShow.add(w);
					}
				}
			}
		} else {
			if (cfg.getBoolean("hideInaccessibleTeleports", true)) {
				for (Warp w:warpList.values()) {
					if (w.group.equals(group) && w.loc.getWorld().equals(p.getWorld()) &&
							(w.permission.equals("") || p.hasPermission(warpPermissionPrefix + w.permission))) {
						warpsToShow.add(w);
					}
				}
			} else {
				for (Warp w:warpList.values()) {
					if (w.group.equals(group) && w.loc.getWorld().equals(p.getWorld())) {
						warpsToShow.add(w);
					}
				}
			}
		}
		Collections.sort(warpsToShow);

		//create item stacks for all warps
		ArrayList <ItemStack> items = new ArrayList <>();
		for (Warp w:warpsToShow) {
			ItemStack item;
			if (w.item == null) {
				item = new ItemStack(defaultWarpItem);
			} else {
				item = new ItemStack(w.item);
			}
			item.setItemMeta(this.createWarpMeta(w, p, item.getItemMeta()));
			items.add(item);
		}
		// The listener recognises this menu only by the title suffix, since the group name in
		// front differs per menu.
		InventoryMenu menu = new InventoryMenu(warpGroupItemColor + group + warpGroupInvTitleSuffix, items, this);
		menu.setScrollItemMaterial(pageScrollItem);
		menu.setEnableBackItem(true);
		menu.setPlayNavigationClickSound(true);
		InventoryMenuState result = menu.showMenu(p);
		if (result.equals(InventoryMenuState.NO_ITEMS_GIVEN))
			message("No warps found!", true, p);
	}

	private void openWorldInventory (Player p) {
		InventoryMenu menu = new InventoryMenu(worldsInvTitle, this.getWorldItems(p), this);
		menu.setScrollItemMaterial(pageScrollItem);
		menu.setPlayNavigationClickSound(true);
		InventoryMenuState result = menu.showMenu(p);
		if (result.equals(InventoryMenuState.NO_ITEMS_GIVEN))
			message("No worlds found!", true, p);
	}

	private void openPlayerInventory (Player p) {
		//collect all target players
		ArrayList <Player> players = new ArrayList <>(Bukkit.getServer().getOnlinePlayers());
		// The requesting player is never offered to themselves.
		players.remove(p);
		// Local mode compares Multiverse worlds when the player's world is known to Multiverse,
		// and Bukkit worlds otherwise.
		if (!cfg.getBoolean("displayGlobalPlayers")) {
			ArrayList <Player> localPlayers = new ArrayList <>();
			MultiverseCore mvc = getMultiverse();
			if (mvc == null) {
				for (Player listedPlayer:players)
					if (p.getWorld().equals(listedPlayer.getWorld()))
						localPlayers.add(listedPlayer);
			} else {
				MVWorldManager manager = mvc.getMVWorldManager();
				MultiverseWorld currentMVWorld = manager.getMVWorld(p.getWorld());
				for (Player listedPlayer:players)
					if (currentMVWorld == null ? p.getWorld().equals(listedPlayer.getWorld())
							: currentMVWorld.equals(manager.getMVWorld(listedPlayer.getWorld())))
						localPlayers.add(listedPlayer);
			}
			players = localPlayers;
		}
		if (players.isEmpty()) {
			if (cfg.getBoolean("displayGlobalPlayers"))
				message("Nobody found on this server!", true, p);
			else
				message("Nobody found in this world!", true, p);
			return;
		}
		//sort players by their name
		players.sort((p1, p2) -> p1.getDisplayName().compareTo(p2.getDisplayName()));
		//create item stacks for the heads
		ArrayList <ItemStack> playerHeads = new ArrayList <>();
		for (Player targetPlayer:players) {
			playerHeads.add(createPlayerItemStack(targetPlayer, p));
		}
		InventoryMenu menu = new InventoryMenu(playerInvTitle, playerHeads, this);
		menu.setScrollItemMaterial(pageScrollItem);
		menu.setPlayNavigationClickSound(true);
		InventoryMenuState result = menu.showMenu(p);
		if (result.equals(InventoryMenuState.NO_ITEMS_GIVEN))
			message("No other players found!", true, p);
	}

	//----- Setup help functions for menus

	private void loadDefaultMenuItems () {
		// An invalid or AIR material falls back to the built-in icon with a console warning; the
		// configured damage is cast to short before use.
		Material m = Material.matchMaterial(cfg.getString("defaultWarpItem", "ender_pearl"));
		if (m == null || m.equals(Material.AIR)) {
			message("The default warp material found in config is invalid!", true);
			m = Material.ENDER_PEARL;
		}
		defaultWarpItem = new ItemStack(m);
		defaultWarpItem.setDurability((short)cfg.getInt("defaultWarpItemDamage"));

		m = Material.matchMaterial(cfg.getString("warpGroupItem", "enchanted_book"));
		if (m == null || m.equals(Material.AIR)) {
			message("The default warp group material found in config is invalid!", true);
			m = Material.ENCHANTED_BOOK;
		}
		defaultWarpGroupItem = new ItemStack(m);
		defaultWarpGroupItem.setDurability((short)cfg.getInt("warpGroupItemDamage"));

		// An invalid material is ignored by InventoryMenu.setScrollItemMaterial, which keeps the arrow.
		pageScrollItem = Material.matchMaterial(cfg.getString("pageScrollItem", "arrow"));
	}

	/**
	 * Same-world warps show straight-line distance. Warps in other worlds use calculateDistance,
	 * which measures from the warp to its world's spawn point; a negative result shows "far away".
	 * Cost lines appear only for priced warps when the player lacks bypass, and a denied
	 * permission is noted at the end.
	 */
	private ItemMeta createWarpMeta (Warp w, Player p, ItemMeta emptyMeta) {
		emptyMeta.setDisplayName(warpItemColor + w.name);
		ArrayList <String> lore = new ArrayList <>();
		if (w.loc != null) {
			if (w.loc.getWorld().equals(p.getWorld())) {
				int distance = (int) p.getLocation().distance(w.loc);
				lore.add("Distance: " + distance + " blocks");
			} else {
				int distance = calculateDistance(w.loc, p);
				if (distance >= 0) {
					lore.add("Distance:");
					lore.add(distance + " blocks in world " + w.loc.getWorld().getName());
				} else {
					lore.add("§4far away in " + w.loc.getWorld().getName());
				}
			}
		}
		if (!(w.cost == null || w.cost.equals("") || p.hasPermission(costBypassPermission))) {
			if (economy != null) {
				if (w.cost.equals(costPerBlockSymbol)) {
					// A distance of -1 or -2 makes this negative and adds an error line; a
					// computed cost of zero adds no cost line.
					double cost = calculateDistance(w.loc, p) * cfg.getDouble("costPerBlock", 0.1);
					if (cost > 0) {
						lore.add("Cost: " + economy.format(cost));
					} else if (cost < 0) {
						lore.add("§4a wired cost error");
					}
				} else {
					try {
						double cost = Double.parseDouble(w.cost);
						lore.add("Cost: " + economy.format(cost));
					} catch (Exception e) {
						message("The price of the warp " + w.name + " is crabbed, it is considered complimentary!", true, p);
						// An unparsable price is cleared to free, as payWarp does, so the broken
						// value is reported only once.
						w.cost = "";
						lore.add("§4invalid cost");
					}
				}
			} else {
				lore.add("§7§ocost inactive");
			}
		}
		if (!(w.permission == null || w.permission.equals("")) && !p.hasPermission(warpPermissionPrefix + w.permission)) {
			lore.add("§4Access denied!");
		}
		emptyMeta.setLore(lore);
		return emptyMeta;
	}

	private ItemStack createPlayerItemStack(Player targetPlayer, Player requestPlayer) {
		// The head uses the PLAYER skull type as its damage value and the target's name as owner;
		// the display name is colour prefix plus account name, which onMenuSelection strips and
		// resolves with getPlayer.
		ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short)SkullType.PLAYER.ordinal());
		SkullMeta meta = (SkullMeta) head.getItemMeta();
		meta.setOwner(targetPlayer.getName());
		meta.setDisplayName(playerItemColor + targetPlayer.getName());

		ArrayList<String> lore = new ArrayList <>();

		// Compute distance
		int distance = calculateDistance(targetPlayer.getLocation(), requestPlayer);
		if (distance < 0) {
			lore.add("distance unknown");
		} else if (targetPlayer.getWorld().equals(requestPlayer.getWorld())) {
				lore.add("distance: " + distance + " blocks");
		} else {
			lore.add("distance: " + distance + " blocks in world " + targetPlayer.getWorld().getName());
		}

		// Compute cost
		if (!requestPlayer.hasPermission(costBypassPermission)) {
			double cost = this.getCostFromConfig("meetPlayerCost", requestPlayer, targetPlayer.getLocation());

			// The cost line appears only for positive amounts with an economy connected; negative
			// markers from getCostFromConfig add nothing.
			if (cost > 0) {
				if (economy != null) {
					lore.add("cost: " + economy.format(cost));
				}
			}
		}

		// Add request indicator
		if (this.meetRequestExists(targetPlayer, requestPlayer))
			lore.add(ChatColor.GREEN + "request sent");

		// Edit meta and itemstack
		meta.setLore(lore);
		head.setItemMeta(meta);
		return head;
	}

	private ArrayList <ItemStack> getWorldItems (Player p) {
		ArrayList <ItemStack> worldItems = new ArrayList <>();
		boolean hideInaccessible = cfg.getBoolean("hideInaccessibleTeleports", true);
		for (SuperluminalWorld sWorld:worldMap.values()) {
			// The stored ItemStack is used as it is, without a copy, so its meta is overwritten on
			// each menu build; a missing or AIR item falls back to a spawner icon.
			ItemStack is = sWorld.item;
			if (is == null || is.getType().equals(Material.AIR))
				is = new ItemStack(Material.MOB_SPAWNER);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(worldItemColor + sWorld.name);
			List <String> lore = new ArrayList <>();
			//check permission
			boolean permissionDenied = false;
			// Access uses the Multiverse world's own access permission; without Multiverse or with
			// an unknown world, every world counts as accessible.
			if (mvc != null) {
				MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(sWorld.mvWorldName);
				if (mvWorld != null) {
					if (!p.hasPermission(mvWorld.getAccessPermission())) {
						permissionDenied = true;
					}
				}
			}
			if (permissionDenied) {
				// Inaccessible worlds are hidden unless hideInaccessibleTeleports is false, in
				// which case they appear marked as denied.
				if (!hideInaccessible) {
					lore.add("§4Access denied!");
					im.setLore(lore);
					is.setItemMeta(im);
					worldItems.add(is);
				}
			} else {
				if (sWorld.cost > 0 && economy != null)
					lore.add(economy.format(sWorld.cost));
				im.setLore(lore);
				is.setItemMeta(im);
				worldItems.add(is);
			}
		}
		return worldItems;
	}

	//----- Get other plugins

	private MultiverseCore getMultiverse () {
		// Returns null unless Multiverse-Core is enabled and the plugin object really is a
		// MultiverseCore.
		if (getServer().getPluginManager().isPluginEnabled("Multiverse-Core")) {
			Plugin mv = getServer().getPluginManager().getPlugin("Multiverse-Core");
			if (mv instanceof MultiverseCore) return (MultiverseCore) mv;
		}
		return null;
	}

	/**
	 * Matches the player's world through its Multiverse name; each null return is preceded by a
	 * message to the player explaining why, so callers need not print one.
	 */
	private SuperluminalWorld getCurrentSWorld (Player p) {
		if (mvc != null) {
			MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(p.getWorld());
			if (mvWorld != null) {
				for (SuperluminalWorld sWorld:worldMap.values()) {
					if (sWorld.mvWorldName.equals(mvWorld.getName())) {
						return sWorld;
					}
				}
				message("Your current world is not known to superluminal! Try /addworld", true, p);
				return null;
			}
			message("I could not locate this world in Multiverse!", true, p);
			return null;
		}
		message("I could not locate Multiverse!", true, p);
		return null;
	}

	/**
	 * Same world: straight-line distance truncated to whole blocks. Other world: distance from the
	 * target to the spawn point of the target world as Multiverse resolves it for this player; a
	 * target at (100, 64, 0) with spawn at (0, 64, 0) gives 100. Returns -1 without Multiverse and
	 * -2 when the world or its spawn is not found.
	 */
	private int calculateDistance (Location target, Player p) {
		if (p.getLocation().getWorld().equals(target.getWorld())) {
			return (int) p.getLocation().distance(target);
		} else {
			if (mvc == null) {
				message("Failed to find the Multiverse-Core plugin!", true);
				return -1;
			}
			MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(target.getWorld());
			if (mvWorld != null) {
				WorldDestination remoteDestination = new WorldDestination();
				remoteDestination.setDestination(mvc, mvWorld.getName());
				Location spawnLoc = remoteDestination.getLocation(p);
				if (spawnLoc != null)
					return (int) target.distance(spawnLoc);
			}
		}
		message("Failed to locate warp target in the world " + target.getWorld().getName() + " within Multiverse!", true);
		return -2;
	}

	//----- Teleport information


	private double getCostFromConfig(String path, Player p, Location targetLoc) {
		// A missing setting reads as "0". -0.5 stays as the result only when the value cannot be
		// parsed, which callers treat as a bad setting. With the per-block symbol, a distance of
		// 300 and a rate of 0.1 give 30.0, while -1 or -2 from calculateDistance are returned
		// unscaled. A number such as "5" gives 5.0.
		String costString = cfg.getString(path,"0");
		double cost = -0.5D;

		if (costString.equals(costPerBlockSymbol)) {
			cost = this.calculateDistance(targetLoc, p);
			if (cost >= 0)
				cost *= Math.abs(cfg.getDouble("costPerBlock", 0.1));
		} else {
			try {
				cost = Double.parseDouble(costString);
			} catch (NumberFormatException ignore) {}
		}

		return cost;
	}

	/**
	 * Targets in the player's own world are always allowed; other worlds need Multiverse, a world
	 * it knows, and Multiverse's permission to enter that destination.
	 */
	private boolean playerMayTeleport (Player p, Location loc, String target) {
		if (loc == null) {
			message("Failed to locate "+target+"!", true, p);
			return false;
		}
		if (!loc.getWorld().equals(p.getWorld())) {
			if (mvc == null) {
				message("You need multiverse to reach "+target+"!", true, p);
				return false;
			}
			MultiverseWorld mvWorld = mvc.getMVWorldManager().getMVWorld(loc.getWorld());
			if (mvWorld == null) {
				message("Failed to locate "+target+" within Multiverse!", true, p);
				return false;
			}
			// Builds an exact-location Multiverse destination ("e:world:x,y,z") so Multiverse's
			// own entry permissions decide cross-world access.
			MVDestination mvDestination = mvc.getDestFactory().getDestination("e:"+mvWorld.getName()+":"+ loc.getX()+","+ loc.getY()+","+ loc.getZ());
			if (!mvc.getMVPerms().canEnterDestination(p, mvDestination)) {
				message("You may not teleport to "+target+" in world "+mvWorld.getAlias()+"!", true, p);
				return false;
			}
		}
		return true;
	}

	private void teleportPlayer (Player p, Location loc) {
		// Teleport player
		Location fromLocation = p.getLocation();
		// Multiverse's safe teleport is tried first; when Multiverse is missing or the result is
		// not SUCCESS, a plain Bukkit teleport to the exact location follows.
		if (mvc == null || mvc.getSafeTTeleporter().safelyTeleport(this.getServer().getConsoleSender(), p, loc, true) != TeleportResult.SUCCESS) {
			p.teleport(loc);
		}
		// Play random sound effect (if the config allows it)
		playTeleportSound(p, fromLocation);
	}

	private void playTeleportSound (Player p, Location fromLocation) {
		// Sound needs the config switch on, no silenttp permission, and a real change of position.
		if (cfg.getBoolean("playTeleportSound", false) && !p.hasPermission("superluminal.silenttp") && !p.getLocation().equals(fromLocation)) {
			Sound takeoffSound = null;
			Sound landingSound = null;
			int random;
			// Get the random sound options
			if (p.isOp()) {
				// Operators draw from all nine takeoff cases (0–8), others only from the first
				// five (0–4).
				random = (int) (Math.random() * 9D);
			} else {
				random = (int) (Math.random() * 5D);
			}
			switch (random) {
				case 0:
					takeoffSound = Sound.ENTITY_FIREWORK_LAUNCH;
					break;
				case 1:
					takeoffSound = Sound.ENTITY_ENDERDRAGON_FLAP;
					break;
				case 2:
					takeoffSound = Sound.ENTITY_ARROW_SHOOT;
					break;
				case 3:
					takeoffSound = Sound.ENTITY_TNT_PRIMED;
					break;
				case 4:
					takeoffSound = Sound.ENTITY_EGG_THROW;
					break;
				case 5:
					takeoffSound = Sound.ENTITY_ENDERPEARL_THROW;
					break;
				case 6:
					takeoffSound = Sound.ENTITY_LIGHTNING_IMPACT;
					break;
				case 7:
					takeoffSound = Sound.ENTITY_TNT_PRIMED;
					break;
				case 8:
					takeoffSound = Sound.ENTITY_SPIDER_STEP;
					break;
			}
			if (p.isOp()) {
				// Operators draw from all eight landing cases (0–7), others from 0–3.
				random = (int) (Math.random() * 8D);
			} else {
				random = (int) (Math.random() * 4D);
			}
			switch (random) {
				case 0:
					landingSound = Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED;
					break;
				case 1:
					landingSound = Sound.ENTITY_ENDERMEN_TELEPORT;
					break;
				case 2:
					landingSound = Sound.ENTITY_ARROW_HIT;
					break;
				case 3:
					landingSound = Sound.ENTITY_CHICKEN_EGG;
					break;
				case 4:
					landingSound = Sound.ENTITY_MAGMACUBE_JUMP;
					break;
				case 5:
					landingSound = Sound.ENTITY_GHAST_SHOOT;
					break;
				case 6:
					landingSound = Sound.ENTITY_FIREWORK_LARGE_BLAST_FAR;
					break;
				case 7:
					landingSound = Sound.ENTITY_WITHER_SPAWN;
					break;
			}
			// Play the sounds
			p.getWorld().playSound(p.getLocation(), landingSound, 1F, 1F);
			fromLocation.getWorld().playSound(fromLocation, takeoffSound, 1F, 1F);
		}
	}

	//----- eventlistener

	private class EventListener implements Listener {

		//remembers the location before a command or plugin teleport for /back,
		//unless the teleport was performed by /back itself
		@EventHandler
		public void onPlayerTeleport (PlayerTeleportEvent e) {
			Player p = e.getPlayer();
			UUID id = p.getUniqueId();
			// Consuming the mark and deleting the undo target means a second /back finds nothing,
			// which stops players bouncing between two points.
			if (playerPerformsBack.contains(id)) {
				playerPerformsBack.remove(id);
				teleportUndoTarget.remove(id);
			} else if (e.getCause().equals(PlayerTeleportEvent.TeleportCause.COMMAND) ||
					e.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
				teleportUndoTarget.put(id, e.getFrom());
			}
		}

		@EventHandler
		public void onMenuSelection (InvMenuItemSelectedEvent e) {
			// Only completed selections are handled. The branch is chosen by inventory title, and
			// the clicked item's display name, minus its colour prefix, identifies the warp,
			// group, world or player.
			if (e.isComplete()) {
				String title = e.getInventoryTitle();
				Player p = e.getPlayer();
				ItemStack item = e.getSelectedItem();
				String itemName = "";
				if (item.hasItemMeta())
					itemName = item.getItemMeta().getDisplayName();
				if (title.equals(warpsInvTitle)) {
					// Warp items and group items share this menu and are told apart by their
					// display-name prefix.
					if (itemName.startsWith(warpItemColor)) {
						String warpName = itemName.toLowerCase().substring(warpItemColor.length());
						Warp w = warpList.get(warpName);
						warpTo(p, w);
					} else if (itemName.startsWith(warpGroupItemColor)) {
						String groupName = itemName.toLowerCase().substring(warpGroupItemColor.length());
						if (warpGroupList.contains(groupName)) {
							InventoryMenu.playClick(p);
							openWarpGroupInventory(p, groupName);
						}
					}
				} else if (title.endsWith(warpGroupInvTitleSuffix)) {
					if (e.isBackItem()) {
						openWarpInventory(p);
					} else {
						String warpName = itemName.substring(warpItemColor.length());
						Warp w = warpList.get(warpName);
						warpTo(p, w);
					}
				} else if (title.equals(worldsInvTitle)) {
					// Get the superluminal world by removing the color prefix from the item name
					String worldName = itemName.substring(worldItemColor.length());
					SuperluminalWorld sWorld = worldMap.get(worldName);
					if (sWorld != null) {
						Location fromLocation = p.getLocation();
						// Use the multiverse command to teleport to a given multiverse world
						p.performCommand("mvtp "+sWorld.mvWorldName);
						// Play random sound effect when moving to another world (if the config allows it)
						playTeleportSound(p, fromLocation);
					} else {
						message("Superluminal does not remember this world!", true, p);
					}
				} else if (title.equals(playerInvTitle)) {
					String playerName = itemName.substring(playerItemColor.length());
					Player targetPlayer = getServer().getPlayer(playerName);
					if (targetPlayer == null) {
						message("The selected player couldn't be found!", true ,p);
					} else {
						meetPlayer(p, targetPlayer);
					}
					p.closeInventory();
				} else if (title.equals(backInvTitle)) {
					// The confirmation menu closes before the charge and teleport run.
					p.closeInventory();
					payAndUndoTeleport(p);
				}
			}
		}

		@EventHandler
		public void onPlayerQuit (PlayerQuitEvent e) {
			Player p = e.getPlayer();
			UUID playerUUID = p.getUniqueId();
			// If player quits loop over his requests to other players
			// Also if he quits loop over all requesters and inform them
			//    of his departure.
			Map<UUID, ArrayList<UUID>> meetRequestsToTargetPlayersCopy = new HashMap<>(Main.this.meetRequestsToTargetPlayers);
			for (Map.Entry<UUID, ArrayList<UUID>> entry : meetRequestsToTargetPlayersCopy.entrySet()) {
				if (entry.getKey().equals(playerUUID)) {
					// Player quits: inform all players requesting to meet him
					for (UUID requestingPlayerID : entry.getValue()) {
						Player reqPlayer = Bukkit.getPlayer(requestingPlayerID);
						if (reqPlayer != null) {
							message("Your request to meet "+ChatColor.AQUA+p.getDisplayName()
									+ "§r§4 expired because she/he left the server.", true, reqPlayer);
						}
					}
					// All requests to the leaving player are dropped at once after the requesters
					// are told.
					Main.this.meetRequestsToTargetPlayers.remove(playerUUID);
					continue;
				}
				if (entry.getValue().contains(playerUUID)) {
					// Remove player from the requesters list of
					// the player he requested
					Player targetPlayer = Bukkit.getPlayer(entry.getKey());
					if (targetPlayer != null) {
						message("The meet request of " + ChatColor.AQUA + p.getDisplayName()
								+ "§r§4 expired because she/he left the server.", true, targetPlayer);
					}
					// The leaving player is removed from every list where they appear as a
					// requester, and each affected target is told the request expired.
					entry.getValue().remove(playerUUID);
					Main.this.meetRequestsToTargetPlayers.put(entry.getKey(), entry.getValue());
				}
			}
		}

		@EventHandler
		public void onPlayerDeath(PlayerDeathEvent e) {
			Player p = e.getEntity();
			// Remember the death location for /back
			Main.this.teleportUndoTarget.put(p.getUniqueId(), p.getLocation());
		}

	}

}
