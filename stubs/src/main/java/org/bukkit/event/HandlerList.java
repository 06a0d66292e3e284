/* Stand-in for the Bukkit API (Minecraft 1.12 era): the handlers registered for one kind of event. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
	private static final List<HandlerList> allLists = new ArrayList<>();
	private final List<RegisteredListener> handlers = new ArrayList<>();

	public HandlerList() {
		allLists.add(this);
	}

	public void register(RegisteredListener handler) {
		handlers.add(handler);
	}

	/** Hands the event to each handler in the order they were registered. */
	public void call(Event event) {
		// Registration order only; Bukkit sorts by EventPriority first.
		for (RegisteredListener handler : new ArrayList<>(handlers))
			handler.callEvent(event);
	}

	public RegisteredListener[] getRegisteredListeners() {
		return handlers.toArray(new RegisteredListener[0]);
	}

	/** Removes every handler of every kind of event. */
	public static void unregisterAll() {
		for (HandlerList list : allLists)
			list.handlers.clear();
	}

	/** Removes the handlers that the plug-in registered. */
	public static void unregisterAll(Plugin plugin) {
		for (HandlerList list : allLists)
			list.handlers.removeIf(handler -> handler.getPlugin() == plugin);
	}

	/** Removes the handlers of the listener. */
	public static void unregisterAll(Listener listener) {
		for (HandlerList list : allLists)
			list.handlers.removeIf(handler -> handler.getListener() == listener);
	}
}
