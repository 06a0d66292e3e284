/* Stand-in for Vault's economy API: the service that keeps the players' money. */
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	/** Takes the amount from the player's balance, or fails with an error message when it does not cover it. */
	EconomyResponse withdrawPlayer(Player player, double amount);

	/** The amount as the economy shows it, with its currency. */
	String format(double amount);
}
