/* Stand-in for the Bukkit API (Minecraft 1.12 era): a command that plugin.yml declares. */
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
