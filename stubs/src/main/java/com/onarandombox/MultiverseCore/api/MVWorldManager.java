/* Stand-in for the Multiverse-Core API: the worlds that Multiverse manages. */
package com.onarandombox.MultiverseCore.api;

import org.bukkit.World;

public interface MVWorldManager {
	boolean isMVWorld(World world);

	/** The Multiverse world of that server world, or null. */
	MultiverseWorld getMVWorld(World world);

	/** The Multiverse world of that name or alias, or null. */
	MultiverseWorld getMVWorld(String name);
}
