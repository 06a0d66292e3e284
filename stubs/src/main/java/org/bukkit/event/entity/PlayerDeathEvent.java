/* Stand-in for the Bukkit API (Minecraft 1.12 era): a player dies. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerDeathEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final Player entity;

	/**
	 * Bukkit's constructor also takes drops, experience and death message.
	 */
	public PlayerDeathEvent(Player entity) {
		this.entity = entity;
	}

	public Player getEntity() {
		return entity;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
