/* Stand-in for the Multiverse-Core API: a world that Multiverse manages. */
package com.onarandombox.MultiverseCore.api;

public interface MultiverseWorld {
	String getName();

	String getAlias();

	/** The permission node a player needs to enter the world: multiverse.access.&lt;name&gt;. */
	String getAccessPermission();
}
