/*
 * Stand-in for a Minecraft server of the 1.12 era, the host of the plug-in; not a rebuilt one. It
 * loads a plug-in jar (or classes folder) from its plugin.yml, as a server does, lends it stand-ins
 * of Vault's economy and Multiverse-Core, and takes typed console lines (see the README). What
 * reaches a player is printed as "[name] ...".
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.onarandombox.MultiverseCore.MultiverseCore;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

/**
 * Players are kept by lower-case name and balances by UUID, and each command label maps to the
 * plug-in that handles it, so dispatchCommand, tabComplete and the economy all read the same maps.
 */
public class StandInServer implements Server {
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<String, String> usages = new HashMap<>();
	private final Map<UUID, Double> balances = new HashMap<>();
	/** The permissions that plugin.yml gives the default false: held only where granted, by operators too. */
	final Set<String> grantedOnly = new HashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File folder;
	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}
	};

	/** Starts the server in the folder and enables the plug-in (a jar or a classes folder) after the stand-ins. */
	public StandInServer(File folder, File plugin, boolean vault, boolean multiverse) throws Exception {
		this.folder = folder;
		Bukkit.setServer(this);
		HandlerList.unregisterAll();
		for (String name : Arrays.asList("world", "world_nether", "world_the_end", "lobby"))
			worlds.put(name, new StandInWorld(name));
		if (vault) {
			JavaPlugin.nextDataFolder = new File(folder, "plugins/Vault");
			JavaPlugin vaultPlugin = new JavaPlugin() {
			};
			servicesManager.register(Economy.class, new StandInEconomy(), vaultPlugin);
			pluginManager.enablePlugin(vaultPlugin);
		}
		if (multiverse) {
			JavaPlugin.nextDataFolder = new File(folder, "plugins/Multiverse-Core");
			MultiverseCore multiverseCore = new MultiverseCore();
			multiverseCore.addWorld("world", "Overworld");
			multiverseCore.addWorld("world_nether", "Nether");
			multiverseCore.addWorld("world_the_end", "End");
			commands.put("mvtp", multiverseCore);
			usages.put("mvtp", "/mvtp <world>");
			pluginManager.enablePlugin(multiverseCore);
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { plugin.toURI().toURL() }, getClass().getClassLoader());
		YamlConfiguration description = new YamlConfiguration();
		try (Scanner in = new Scanner(loader.findResource("plugin.yml").openStream(), "UTF-8")) {
			description.loadFromString(in.useDelimiter("\\A").next());
		}
		JavaPlugin.nextDataFolder = new File(folder, "plugins/" + description.getString("name"));
		JavaPlugin main = (JavaPlugin) loader.loadClass(description.getString("main")).newInstance();
		ConfigurationSection commandSection = description.getConfigurationSection("commands");
		for (String command : commandSection.getKeys(false)) {
			commands.put(command, main);
			usages.put(command, commandSection.getString(command + ".usage", "/<command>"));
		}
		ConfigurationSection permissionSection = description.getConfigurationSection("permissions");
		if (permissionSection != null)
			permissionSection.getValues(true).forEach((path, value) -> {
				// Only a default of false is read from plugin.yml, so defaults of true, op and not
				// op change nothing here, unlike Bukkit.
				if (path.endsWith(".default") && Boolean.FALSE.equals(value))
					grantedOnly.add(path.substring(0, path.length() - ".default".length()).toLowerCase(Locale.ROOT));
			});
		pluginManager.enablePlugin(main);
	}

	/** java -jar stubs-1.0-server.jar &lt;plug-in jar&gt; [--no-vault] [--no-multiverse], in the server's folder */
	public static void main(String[] args) throws Exception {
		List<String> options = Arrays.asList(args);
		StandInServer server = new StandInServer(new File("."), new File(args[0]), !options.contains("--no-vault"),
				!options.contains("--no-multiverse"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.line(line);
		server.stop();
	}

	/** Carries out one console line, then one tick passes (n with tick n). */
	public void line(String line) {
		String[] words = line.trim().split("\\s+");
		int ticks = 1;
		try {
			switch (words[0]) {
				case "join":
					// No PlayerJoinEvent is called when a player joins, unlike Bukkit.
					StandInPlayer joined = new StandInPlayer(this, words[1], words.length > 2 && words[2].equals("op"),
							worlds.get("world").getSpawnLocation());
					players.put(words[1].toLowerCase(Locale.ROOT), joined);
					joined.print("joined the game");
					break;
				case "perm":
					player(words[1]).permissions.add(words[2].toLowerCase(Locale.ROOT));
					break;
				case "hand":
					player(words[1]).hand = new ItemStack(Objects.requireNonNull(Material.matchMaterial(words[2]), "no such material"), 1,
							words.length > 3 ? Short.parseShort(words[3]) : 0);
					break;
				case "move":
					// The location is set directly, with no PlayerMoveEvent as Bukkit would call.
					player(words[1]).location = new Location(worlds.get(words[2]), Double.parseDouble(words[3]),
							Double.parseDouble(words[4]), Double.parseDouble(words[5]));
					break;
				case "money":
					balances.put(player(words[1]).getUniqueId(), Double.parseDouble(words[2]));
					break;
				case "die":
					StandInPlayer dead = player(words[1]);
					pluginManager.callEvent(new PlayerDeathEvent(dead));
					dead.print("died at " + dead.location + " and respawns at the spawn of world");
					// The player respawns at once, with no PlayerRespawnEvent, unlike Bukkit.
					dead.location = worlds.get("world").getSpawnLocation();
					break;
				case "quit":
					StandInPlayer leaving = player(words[1]);
					leaving.closeInventory();
					pluginManager.callEvent(new PlayerQuitEvent(leaving));
					players.remove(words[1].toLowerCase(Locale.ROOT));
					leaving.print("left the game");
					break;
				case "tick":
					ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
					break;
				case "stop":
					stop();
					return;
				default:
					if (words[0].startsWith("/")) {
						dispatchCommand(console, line.trim().substring(1));
						break;
					}
					StandInPlayer player = player(words[0]);
					String rest = line.replaceFirst("^\\s*\\S+\\s+", "");
					if (words[1].equals("click"))
						player.click(Integer.parseInt(words[2]));
					else if (words[1].equals("tab") && words[2].startsWith("/"))
						tabComplete(player, rest.substring(rest.indexOf('/') + 1));
					else if (words[1].startsWith("/"))
						player.performCommand(rest.trim().substring(1));
					else
						System.out.println("Unknown line: " + line);
			}
		} catch (RuntimeException e) {
			System.out.println("Cannot do \"" + line + "\": " + e);
		}
		for (int i = 0; i < ticks; i++)
			scheduler.tick();
	}

	/** Disables the plug-ins. */
	public void stop() {
		pluginManager.disablePlugins();
	}

	private StandInPlayer player(String name) {
		StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
		if (player == null)
			throw new IllegalArgumentException("no player " + name + " is online");
		return player;
	}

	private void tabComplete(StandInPlayer player, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		String label = words[0].toLowerCase(Locale.ROOT);
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		List<String> suggestions = commands.containsKey(label)
				? commands.get(label).onTabComplete(player, new Command(label), words[0], args) : null;
		if (suggestions == null)
			suggestions = players.values().stream().map(Player::getName)
					.filter(name -> name.toLowerCase(Locale.ROOT).startsWith(words[words.length - 1].toLowerCase(Locale.ROOT)))
					.collect(Collectors.toList());
		player.print("tab: " + String.join(", ", suggestions));
	}

	/** Runs a plug-in's command, tellraw &lt;player&gt; &lt;json&gt;, or answers "Unknown command". */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		String label = words[0].toLowerCase(Locale.ROOT);
		if (label.equals("tellraw") && words.length > 2) {
			StandInPlayer target = players.get(words[1].toLowerCase(Locale.ROOT));
			if (target == null)
				sender.sendMessage("No player was found");
			else
				target.print("tellraw " + commandLine.trim().split("\\s+", 3)[2]);
			return target != null;
		}
		JavaPlugin plugin = commands.get(label);
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(usages.get(label).replace("<command>", words[0]));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public Player getPlayer(String name) {
		// Only an exact name matches here, ignoring case; Bukkit's getPlayer(String) also accepts
		// the start of an online player's name.
		return players.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public Player getPlayer(UUID id) {
		for (Player player : players.values())
			if (player.getUniqueId().equals(id))
				return player;
		return null;
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public Inventory createInventory(Player owner, int size, String title) {
		// The size is not checked, whereas Bukkit throws unless it is a multiple of 9 from 9 to
		// 54, and the owner is ignored.
		ItemStack[] slots = new ItemStack[size];
		return new Inventory() {
			@Override
			public String getTitle() {
				return title;
			}

			@Override
			public int getSize() {
				return size;
			}

			@Override
			public ItemStack getItem(int slot) {
				return slots[slot];
			}

			@Override
			public void setItem(int slot, ItemStack item) {
				slots[slot] = item;
			}
		};
	}

	private class StandInWorld implements World {
		private final String name;
		private final Location spawn;

		StandInWorld(String name) {
			this.name = name;
			this.spawn = new Location(this, 0, 64, 0);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Location getSpawnLocation() {
			// The same Location object is returned on each call, while Bukkit returns a new copy,
			// so a caller that changes it moves this world's spawn.
			return spawn;
		}

		@Override
		public void playSound(Location location, Sound sound, float volume, float pitch) {
			// Every player in the world hears the sound, wherever they stand and whatever the
			// volume, unlike Bukkit's range by distance.
			for (StandInPlayer player : players.values())
				if (player.getWorld() == this)
					player.print("hears " + sound);
		}
	}

	/** Vault's economy: a balance for each player, shown with two decimals and the word coins. */
	private class StandInEconomy implements Economy {
		@Override
		public EconomyResponse withdrawPlayer(Player player, double amount) {
			double balance = balances.getOrDefault(player.getUniqueId(), 0D);
			if (balance < amount)
				return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
			balances.put(player.getUniqueId(), balance - amount);
			((StandInPlayer) player).print("pays " + format(amount) + ", balance " + format(balance - amount));
			return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
		}

		@Override
		public String format(double amount) {
			return String.format(Locale.ROOT, "%.2f coins", amount);
		}
	}
}
