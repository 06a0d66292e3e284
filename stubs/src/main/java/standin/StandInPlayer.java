/* Part of the stand-in server (not a rebuilt one): a player, who prints what reaches them as "[name] ...". */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A player whose messages, sounds and opened inventories are printed to standard output as "[name]
 * ..." rather than sent to a client.
 */
class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final boolean op;
	final Set<String> permissions = new HashSet<>();
	Location location;
	ItemStack hand = new ItemStack(Material.AIR);
	private Inventory openInventory;

	StandInPlayer(StandInServer server, String name, boolean op, Location location) {
		this.server = server;
		this.name = name;
		this.op = op;
		this.location = location;
	}

	void print(String text) {
		System.out.println("[" + name + "] " + text);
	}

	/** Clicks the slot of the open inventory. */
	void click(int slot) {
		if (openInventory == null)
			print("has no inventory open");
		else
			server.getPluginManager().callEvent(new InventoryClickEvent(this, openInventory, slot));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	/** The same for the same name, as on a server in offline mode. */
	@Override
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean hasPermission(String node) {
		String lowerCase = node.toLowerCase(Locale.ROOT);
		// Non-operators hold only the nodes granted with perm, even default-true ones, and
		// operators hold every node but the default-false ones, so Bukkit's other defaults are not
		// followed.
		return permissions.contains(lowerCase) || op && !server.grantedOnly.contains(lowerCase);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		print(message);
	}

	@Override
	public boolean teleport(Location to) {
		// Cancellation is not checked: the player always moves and true is returned, while Bukkit
		// returns false for a cancelled teleport.
		server.getPluginManager().callEvent(new PlayerTeleportEvent(this, location, TeleportCause.PLUGIN));
		print("teleports from " + location + " to " + to);
		location = to;
		return true;
	}

	@Override
	public void openInventory(Inventory inventory) {
		if (openInventory != null)
			server.getPluginManager().callEvent(new InventoryCloseEvent(openInventory));
		openInventory = inventory;
		print("opens \"" + inventory.getTitle() + "\", " + inventory.getSize() + " slots");
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item == null)
				continue;
			ItemMeta meta = item.getItemMeta();
			print("  " + slot + ": " + item.getType() + ":" + item.getDurability() + " x" + item.getAmount()
					+ (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"")
					+ (meta.getLore() == null ? "" : " " + meta.getLore()));
		}
	}

	@Override
	public void closeInventory() {
		if (openInventory != null) {
			server.getPluginManager().callEvent(new InventoryCloseEvent(openInventory));
			print("closes \"" + openInventory.getTitle() + "\"");
		}
		openInventory = null;
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		print("hears " + sound);
	}

	@Override
	public PlayerInventory getInventory() {
		return () -> hand;
	}

	@Override
	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}
}
