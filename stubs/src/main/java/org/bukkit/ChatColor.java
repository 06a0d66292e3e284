/* Stand-in for the Bukkit API (Minecraft 1.12 era): chat colours, each printing as its code. */
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), GRAY('7'), GREEN('a'), AQUA('b'), ITALIC('o');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
