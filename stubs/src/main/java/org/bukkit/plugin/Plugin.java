/* Stand-in for the Bukkit API (Minecraft 1.12 era): a plug-in of the server. */
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	void onEnable();

	void onDisable();
}
