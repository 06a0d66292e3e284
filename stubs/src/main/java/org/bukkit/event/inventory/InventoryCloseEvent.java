/* Stand-in for the Bukkit API (Minecraft 1.12 era): a player's open inventory is closed, or replaced by another. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final Inventory inventory;

	public InventoryCloseEvent(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
