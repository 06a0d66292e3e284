/* Stand-in for the Bukkit API (Minecraft 1.12 era): the enabled plug-ins and the event listeners they register. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	/**
	 * Registers each @EventHandler method of the listener with the handler list of the event type it
	 * takes; an exception it throws is printed, and the other handlers still run.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only the class's own methods; Bukkit also registers public handlers it inherits.
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation == null || method.getParameterCount() != 1)
				continue;
			method.setAccessible(true);
			try {
				HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
				handlers.register(new RegisteredListener(listener, plugin, event -> {
					if (annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
						return;
					try {
						method.invoke(listener, event);
					} catch (InvocationTargetException e) {
						System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + plugin.getName());
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No handler list for " + method, e);
			}
		}
	}

	public void callEvent(Event event) {
		event.getHandlers().call(event);
	}

	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name);
	}

	/** The enabled plug-in of that name, or null. */
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(Plugin plugin) {
		// An enabled plug-in is enabled again here; Bukkit ignores it.
		plugins.put(plugin.getName(), plugin);
		plugin.onEnable();
	}

	/** Disables the plug-ins, the last enabled first. */
	public void disablePlugins() {
		List<Plugin> enabled = new ArrayList<>(plugins.values());
		Collections.reverse(enabled);
		plugins.clear();
		for (Plugin plugin : enabled)
			plugin.onDisable();
	}
}
