/* Stand-in for the Bukkit API (Minecraft 1.12 era): a player is about to be teleported. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable here, unlike Bukkit, where cancelling this event stops the move.
 */
public class PlayerTeleportEvent extends Event {
	public enum TeleportCause {
		COMMAND, PLUGIN
	}

	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private final Location from;
	private final TeleportCause cause;

	public PlayerTeleportEvent(Player player, Location from, TeleportCause cause) {
		this.player = player;
		this.from = from;
		this.cause = cause;
	}

	public Player getPlayer() {
		return player;
	}

	public Location getFrom() {
		return from;
	}

	public TeleportCause getCause() {
		return cause;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
