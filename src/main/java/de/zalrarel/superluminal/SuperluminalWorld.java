package de.zalrarel.superluminal;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * A Multiverse world listed in the /world menu, loaded from or saved to worlds.yml.
 */
public class SuperluminalWorld {

	public String name;
	public String mvWorldName;
	public ItemStack item;
	public double cost;

	/**
	 * Creates a SuperluminalWorld with no name, world, item or cost
	 */
	public SuperluminalWorld() {
		// Name and world start empty rather than null. Item stays null and cost stays 0 until they
		// are set.
		name = "";
		mvWorldName = "";
	}

	/**
	 * Creates a SuperluminalWorld from a YAML ConfigurationSection
	 *
	 * @param config
	 *            The YAML ConfigurationSection that is used to define the world
	 */
	public SuperluminalWorld(ConfigurationSection config) {
		// Lade Name
		name = config.getName().toLowerCase();

		// Lade Multiverse-Welt
		mvWorldName = config.getString("mvWorldName", "");

		// Lade Item
		item = null;
		// A missing item section leaves item null. An unrecognised type name logs an error and
		// also leaves it null.
		ConfigurationSection itemSection = config.getConfigurationSection("item");
		if (itemSection != null) {
			Material m = Material.matchMaterial(itemSection.getString("type", ""));
			if (m != null) {
				// Damage is narrowed to short here and widened back to int on save.
				item = new ItemStack(m, 1, (short) itemSection.getInt("damage", 0));
			} else {
				Main.message("Failed to identify item type of the world " + name + " in the file worlds.yml!", true);
			}
		}

		// Lade Kosten
		cost = config.getDouble("cost", 0);
	}

	/**
	 * Creates a YAML ConfigurationSection and saves it in a specified ConfigurationSection
	 *
	 * @param parent
	 *            The ConfigurationSection under which the section will be
	 *            saved
	 * @return The newly created ConfigurationSection
	 */
	public ConfigurationSection toConfigSection(FileConfiguration parent) {
		if (parent == null)
			return null;
		// Keyed by name. Loading lowercases the key, so a mixed-case name comes back lowercase.
		ConfigurationSection cs = parent.createSection(this.name);
		cs.set("mvWorldName", this.mvWorldName);
		cs.set("cost", this.cost);
		// Without an item, no item section is written, and a reload gives null again.
		if (this.item != null) {
			ConfigurationSection itemCS = cs.createSection("item");
			itemCS.set("type", item.getType().name());
			itemCS.set("damage", (int) item.getDurability());
		}
		return cs;
	}
}
