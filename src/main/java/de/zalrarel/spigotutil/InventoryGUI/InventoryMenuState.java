/*
 * Result of showing a menu page: opened, no items, or negative page.
 */
package de.zalrarel.spigotutil.InventoryGUI;

public enum InventoryMenuState {
	SUCCESS, NO_ITEMS_GIVEN, INVALID_PAGE
}
