/* Stand-in for the Bukkit API (Minecraft 1.12 era): an inventory with a title, shown as a menu. */
package org.bukkit.inventory;

public interface Inventory {
	String getTitle();

	int getSize();

	/** The item in the slot, or null when it is empty. */
	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack item);
}
