/* Stand-in for the Bukkit API (Minecraft 1.12 era): what a player carries. */
package org.bukkit.inventory;

public interface PlayerInventory {
	ItemStack getItemInMainHand();
}
