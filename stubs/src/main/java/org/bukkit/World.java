/* Stand-in for the Bukkit API (Minecraft 1.12 era): a world of the server. */
package org.bukkit;

public interface World {
	String getName();

	Location getSpawnLocation();

	/** Plays the sound to the players in this world. */
	void playSound(Location location, Sound sound, float volume, float pitch);
}
