/*
 * Stand-in for the Multiverse-Core plug-in, not a rebuilt one: it knows the worlds the server adds
 * to it, and serves as its own world manager, destination factory, permission check and safe
 * teleporter. It handles the command mvtp <world>.
 */
package com.onarandombox.MultiverseCore;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.api.MVWorldManager;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;
import com.onarandombox.MultiverseCore.enums.TeleportResult;

public class MultiverseCore extends JavaPlugin implements MVWorldManager {
	private final List<MultiverseWorld> worlds = new ArrayList<>();

	/** Lets Multiverse manage the server world of that name, under the alias. */
	public void addWorld(String name, String alias) {
		worlds.add(new MultiverseWorld() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getAlias() {
				return alias;
			}

			@Override
			public String getAccessPermission() {
				return "multiverse.access." + name;
			}
		});
	}

	public MVWorldManager getMVWorldManager() {
		return this;
	}

	@Override
	public boolean isMVWorld(World world) {
		return getMVWorld(world) != null;
	}

	@Override
	public MultiverseWorld getMVWorld(World world) {
		return world == null ? null : getMVWorld(world.getName());
	}

	@Override
	public MultiverseWorld getMVWorld(String name) {
		for (MultiverseWorld world : worlds)
			if (world.getName().equals(name) || world.getAlias().equals(name))
				return world;
		return null;
	}

	public MultiverseCore getDestFactory() {
		return this;
	}

	/** The destination "e:&lt;world&gt;:&lt;x&gt;,&lt;y&gt;,&lt;z&gt;", an exact place in a world. */
	public MVDestination getDestination(String destination) {
		String[] parts = destination.split(":");
		String[] xyz = parts[2].split(",");
		Location location = new Location(Bukkit.getWorld(parts[1]), Double.parseDouble(xyz[0]),
				Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
		return player -> location;
	}

	public MultiverseCore getMVPerms() {
		return this;
	}

	/** Whether the player holds the access permission of the destination's world. */
	public boolean canEnterDestination(Player player, MVDestination destination) {
		MultiverseWorld world = getMVWorld(destination.getLocation(player).getWorld());
		return world != null && player.hasPermission(world.getAccessPermission());
	}

	public MultiverseCore getSafeTTeleporter() {
		return this;
	}

	/**
	 * Ignores the teleporter and the safely flag, teleports to the exact spot and always answers
	 * SUCCESS, unlike Multiverse, which can refuse an unsafe spot.
	 */
	public TeleportResult safelyTeleport(CommandSender teleporter, Player teleportee, Location location, boolean safely) {
		teleportee.teleport(location);
		return TeleportResult.SUCCESS;
	}

	/** mvtp &lt;world&gt;: the player goes to the spawn of that world, given its access permission. */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player) || args.length != 1)
			return false;
		Player player = (Player) sender;
		MultiverseWorld world = getMVWorld(args[0]);
		if (world == null)
			player.sendMessage("Multiverse does not know the world " + args[0] + "!");
		else if (!player.hasPermission(world.getAccessPermission()))
			player.sendMessage("You do not have access to " + world.getAlias() + "!");
		else
			player.teleport(Bukkit.getWorld(world.getName()).getSpawnLocation());
		return true;
	}
}
