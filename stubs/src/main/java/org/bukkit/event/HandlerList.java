/* Stand-in for the Bukkit API (Minecraft 1.12 era): the handlers registered for one kind of event. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HandlerList {
	private static final List<HandlerList> allLists = new ArrayList<>();
	private final List<Consumer<Event>> handlers = new ArrayList<>();

	public HandlerList() {
		allLists.add(this);
	}

	public void register(Consumer<Event> handler) {
		handlers.add(handler);
	}

	/** Hands the event to each handler in the order they were registered. */
	public void call(Event event) {
		for (Consumer<Event> handler : new ArrayList<>(handlers))
			handler.accept(event);
	}

	/** Removes every handler of every kind of event. */
	public static void unregisterAll() {
		for (HandlerList list : allLists)
			list.handlers.clear();
	}
}
