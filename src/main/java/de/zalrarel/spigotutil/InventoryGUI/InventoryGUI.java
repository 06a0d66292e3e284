/*
 * Contract for a menu that opens for a player and reports the outcome.
 */
package de.zalrarel.spigotutil.InventoryGUI;

import org.bukkit.entity.Player;

public interface InventoryGUI {
	InventoryMenuState showMenu(Player p);
}
