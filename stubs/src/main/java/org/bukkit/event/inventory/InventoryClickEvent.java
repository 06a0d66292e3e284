/* Stand-in for the Bukkit API (Minecraft 1.12 era): a player clicks a slot of the inventory they have open. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final Player whoClicked;
	private final Inventory inventory;
	private final int slot;
	private boolean cancelled;

	public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot) {
		this.whoClicked = whoClicked;
		this.inventory = inventory;
		this.slot = slot;
	}

	/** The opened inventory, or null when the slot lies outside it. */
	public Inventory getClickedInventory() {
		return slot >= 0 && slot < inventory.getSize() ? inventory : null;
	}

	public Player getWhoClicked() {
		return whoClicked;
	}

	public ItemStack getCurrentItem() {
		return getClickedInventory() == null ? null : inventory.getItem(slot);
	}

	public InventoryType.SlotType getSlotType() {
		// Always CONTAINER here; Bukkit reports the clicked slot's real type.
		return InventoryType.SlotType.CONTAINER;
	}

	public int getSlot() {
		return slot;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
