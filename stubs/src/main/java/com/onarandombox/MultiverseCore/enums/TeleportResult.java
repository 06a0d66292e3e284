/* Stand-in for the Multiverse-Core API: how a teleport through Multiverse ended. */
package com.onarandombox.MultiverseCore.enums;

public enum TeleportResult {
	/**
	 * Only SUCCESS here, unlike Multiverse's enum, which also has failure results.
	 */
	SUCCESS
}
