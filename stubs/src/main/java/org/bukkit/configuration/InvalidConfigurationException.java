/* Stand-in for the Bukkit API (Minecraft 1.12 era): a configuration text that cannot be read. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
