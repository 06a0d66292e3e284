/* Stand-in for the Bukkit API (Minecraft 1.12 era): a player on the server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
	String getDisplayName();

	UUID getUniqueId();

	Location getLocation();

	World getWorld();

	/** Operators hold every permission but those that plugin.yml gives the default false. */
	boolean hasPermission(String name);

	boolean isOp();

	/** Fires a PlayerTeleportEvent with the cause PLUGIN, then moves the player. */
	boolean teleport(Location location);

	void openInventory(Inventory inventory);

	void closeInventory();

	void playSound(Location location, Sound sound, float volume, float pitch);

	PlayerInventory getInventory();

	/** Runs the command line (without its slash) as if the player had typed it. */
	boolean performCommand(String command);
}
