/* Stand-in for the Bukkit API (Minecraft 1.12 era): the kinds of skull, whose order is the skull item's damage. */
package org.bukkit;

public enum SkullType {
	SKELETON, WITHER, ZOMBIE, PLAYER
}
