/* Stand-in for the Bukkit API (Minecraft 1.12 era): kinds of inventory and of their slots. */
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST;

	public enum SlotType {
		/** A slot of the opened inventory itself. */
		CONTAINER
	}
}
