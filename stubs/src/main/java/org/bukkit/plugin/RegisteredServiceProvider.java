/* Stand-in for the Bukkit API (Minecraft 1.12 era): a service that a plug-in provides to the others. */
package org.bukkit.plugin;

/**
 * Keeps only the provider, without Bukkit's service, plugin and priority.
 */
public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
