/* Stand-in for the Bukkit API (Minecraft 1.12 era): a class whose @EventHandler methods handle events. */
package org.bukkit.event;

public interface Listener {
}
