/* Stand-in for the Bukkit API (Minecraft 1.12 era): the base of a plug-in, with its data folder and config.yml. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	/**
	 * The data folder of the plug-in being created, plugins/&lt;name&gt;/, which the server sets just
	 * before it creates one, so that the plug-in knows it while it is built.
	 */
	public static File nextDataFolder;

	private final File dataFolder = nextDataFolder;
	private FileConfiguration config;

	@Override
	public String getName() {
		// Bukkit takes the name from plugin.yml, not the folder.
		return dataFolder.getName();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		// Unlike Bukkit, no defaults come from the jar's config.yml.
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			System.err.println("Could not save config.yml of " + getName() + ": " + e);
		}
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	/** Handles a command of the plug-in; false makes the server show the command's usage. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** The suggestions for the last argument; null lets the server suggest player names. */
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}
}
