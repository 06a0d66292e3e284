package de.zalrarel.superluminal;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * A named teleport target loaded from or saved to warps.yml; ordering is by name only.
 */
public class Warp implements Comparable<Warp> {

	public Location loc;
	public String name;
	public ItemStack item;
	public String group;
	public String permission;
	public String cost;

	private ConfigurationSection locationConfigSection;

	/**
	 * Creates a Warp from a YAML ConfigurationSection
	 *
	 * @param config
	 *            The YAML ConfigurationSection that is used to define the Warp
	 *            Entry
	 */
	public Warp(ConfigurationSection config) {
		// Lade Name
		name = config.getName().toLowerCase();

		// Lade Location
		loc = null;
		// The raw location section is kept so toConfigSection can write it back unchanged when
		// deserialising failed, for example with an unloaded world.
		locationConfigSection = config.getConfigurationSection("location");
		if (locationConfigSection != null) {
			try {
				loc = Location.deserialize(locationConfigSection.getValues(true));
			} catch (IllegalArgumentException e) {
				Main.message("Failed to load the Location of the Warp " + name + " from the file warps.yml!", true);
				e.printStackTrace();
			}
		} else {
			Main.message("Failed to load the Location of the Warp " + name + " from the file warps.yml!", true);
		}

		// Lade Item
		item = null;
		ConfigurationSection itemSection = config.getConfigurationSection("item");
		if (itemSection != null) {
			// An unknown or missing type leaves item null and logs an error; damage defaults to 0.
			Material m = Material.matchMaterial(itemSection.getString("type", ""));
			if (m != null) {
				item = new ItemStack(m, 1, (short) itemSection.getInt("damage", 0));
			} else {
				Main.message("Failed to identify item type of the Warp " + name + " in the file warps.yml!", true);
			}
		}

		// Lade Permission
		permission = config.getString("permission", "").toLowerCase();

		// Lade Kosten
		cost = config.getString("cost", "");

		// Lade Gruppe
		group = config.getString("group", "").toLowerCase();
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
		// Names are lower-cased on load, so a name with capitals from the other constructors is
		// stored under a different key when read back.
		ConfigurationSection cs = parent.createSection(this.name);
		cs.set("cost", this.cost);
		cs.set("permission", this.permission);
		cs.set("group", this.group);
		if (this.item != null) {
			ConfigurationSection itemCS = cs.createSection("item");
			itemCS.set("type", item.getType().name());
			itemCS.set("damage", (int) item.getDurability());
		}
		// A live location is preferred; otherwise the unparsed section is written back so a failed
		// load does not erase it.
		if (this.loc != null) {
			cs.createSection("location", this.loc.serialize());
		} else if (locationConfigSection != null) {
			cs.createSection("location", locationConfigSection.getValues(true));
		}
		return cs;
	}

	/**
	 * Creates a Warp with the given properties
	 *
	 * @param loc
	 *            The teleport location of the warp
	 * @param name
	 *            The name of the warp
	 * @param item
	 *            The item that defines the warp in menus
	 * @param group
	 *            Defines which group can access this warp
	 * @param permission
	 *            Permission needed to access the warp
	 * @param cost
	 *            The cost that the user has to pay for warping
	 */
	public Warp(Location loc, String name, ItemStack item, String group, String permission, String cost) {
		this.loc = loc;
		this.name = name;
		this.item = item;
		this.group = group;
		this.permission = permission;
		this.cost = cost;
	}

	/**
	 * Creates a Warp with no item, group, permission or cost
	 *
	 * @param loc
	 *            The teleport location of the warp
	 * @param name
	 *            The name of the warp
	 */
	public Warp(Location loc, String name) {
		this(loc, name, null, "", "", "");
	}

	/**
	 * Creates a Warp with an item but no group, permission or cost
	 *
	 * @param loc
	 *            The teleport location of the warp
	 * @param name
	 *            The name of the warp
	 * @param item
	 *            The item that defines the warp in menus
	 */
	public Warp(Location loc, String name, ItemStack item) {
		this(loc, name, item, "", "", "");
	}

	@Override
	public int compareTo(Warp w) {
		// Case-sensitive; names from config are lower-case, others may not be.
		return name.compareTo(w.name);
	}
}
