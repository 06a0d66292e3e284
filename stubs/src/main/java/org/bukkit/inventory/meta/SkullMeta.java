/* Stand-in for the Bukkit API (Minecraft 1.12 era): the meta of a skull item, showing a player's head. */
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
	boolean setOwner(String owner);
}
