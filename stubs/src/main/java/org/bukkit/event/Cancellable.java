/* Stand-in for the Bukkit API (Minecraft 1.12 era): an event that a listener can cancel. */
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
