/* Stand-in for the Bukkit API (Minecraft 1.12 era): an event handler, with the listener and the plug-in that registered it. */
package org.bukkit.plugin;

import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public class RegisteredListener {
	private final Listener listener;
	private final Plugin plugin;
	private final Consumer<Event> handler;

	public RegisteredListener(Listener listener, Plugin plugin, Consumer<Event> handler) {
		this.listener = listener;
		this.plugin = plugin;
		this.handler = handler;
	}

	public Listener getListener() {
		return listener;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void callEvent(Event event) {
		handler.accept(event);
	}
}
