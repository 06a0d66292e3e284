/*
 * Carries a player's choice from an InventoryMenu as a Bukkit event: the clicked stack, the menu
 * title, the player and whether the back item was clicked. Every field has a setter, so listeners
 * may read or replace any of them.
 */
package de.zalrarel.spigotutil.InventoryGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class InvMenuItemSelectedEvent extends Event {
	private ItemStack selectedItem;
	private String inventoryTitle;
	private Player player;
	/**
	 * False after either constructor; InventoryMenu sets it only for back-item clicks.
	 */
	private boolean isBackItem;
	/**
	 * Bukkit looks up an event's handlers through the static getHandlerList, so it and getHandlers
	 * return this one shared list.
	 */
	private static final HandlerList handlers = new HandlerList();

	public InvMenuItemSelectedEvent(ItemStack selectedItem, String inventoryTitle, Player player) {
		this.selectedItem = selectedItem;
		this.inventoryTitle = inventoryTitle;
		this.player = player;
		this.isBackItem = false;
	}

	public InvMenuItemSelectedEvent(boolean isAsync, ItemStack selectedItem, String inventoryTitle, Player player) {
		// When isAsync is true, the event is marked for firing off the main server thread.
		super(isAsync);
		this.selectedItem = selectedItem;
		this.inventoryTitle = inventoryTitle;
		this.player = player;
		this.isBackItem = false;
	}

	public boolean isComplete() {
		return player != null && inventoryTitle != null && selectedItem != null;
	}

	public ItemStack getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ItemStack selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String getInventoryTitle() {
		return inventoryTitle;
	}

	public void setInventoryTitle(String inventoryTitle) {
		this.inventoryTitle = inventoryTitle;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public boolean isBackItem() {
		return isBackItem;
	}

	public void setIsBackItem(boolean backItem) {
		isBackItem = backItem;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
