/* Stand-in for the Bukkit API (Minecraft 1.12 era): the services that plug-ins provide, by their type. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

	public <T> void register(Class<T> service, T provider, Plugin plugin) {
		// Overwrites; Bukkit keeps several by priority.
		services.put(service, new RegisteredServiceProvider<>(provider));
	}

	/** The registration of the service, or null when no plug-in provides it. */
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}
}
