/* Stand-in for the Multiverse-Core API: the spawn of a world as a destination. */
package com.onarandombox.MultiverseCore.destination;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.onarandombox.MultiverseCore.api.MVDestination;

public class WorldDestination implements MVDestination {
	private World world;

	public void setDestination(JavaPlugin plugin, String destination) {
		world = Bukkit.getWorld(destination);
	}

	/** The spawn of the world, or null when the world is unknown. */
	@Override
	public Location getLocation(Player player) {
		return world == null ? null : world.getSpawnLocation();
	}
}
