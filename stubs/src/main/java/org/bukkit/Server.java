/* Stand-in for the Bukkit API (Minecraft 1.12 era): what a server offers its plug-ins. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	CommandSender getConsoleSender();

	Collection<? extends Player> getOnlinePlayers();

	/** The online player of that name, whatever its case, or null. */
	Player getPlayer(String name);

	Player getPlayer(UUID id);

	World getWorld(String name);

	Inventory createInventory(Player owner, int size, String title);

	boolean dispatchCommand(CommandSender sender, String commandLine);
}
