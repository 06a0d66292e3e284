/* Stand-in for the Bukkit API (Minecraft 1.12 era): something that happened, handed to the listeners of its handler list. */
package org.bukkit.event;

public abstract class Event {
	public Event() {
	}

	/** Whether the event comes from another thread; every event here is called where it happens. */
	public Event(boolean isAsync) {
	}

	public abstract HandlerList getHandlers();
}
