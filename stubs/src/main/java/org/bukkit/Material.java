/* Stand-in for the Bukkit API (Minecraft 1.12 era): the item types the plug-in names, and a few to hold. */
package org.bukkit;

import java.util.Locale;

public enum Material {
	AIR, ARROW, BARRIER, COMPASS, DIAMOND, EMERALD, ENCHANTED_BOOK, ENDER_PEARL, MOB_SPAWNER, SKULL_ITEM, STONE;

	/** The type of that name, whatever its case, or null. */
	public static Material matchMaterial(String name) {
		try {
			// Bukkit also matches numeric ids.
			return valueOf(name.toUpperCase(Locale.ROOT).replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
