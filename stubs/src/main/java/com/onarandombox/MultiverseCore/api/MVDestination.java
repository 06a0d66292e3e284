/* Stand-in for the Multiverse-Core API: a place that Multiverse can send a player to. */
package com.onarandombox.MultiverseCore.api;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface MVDestination {
	Location getLocation(Player player);
}
