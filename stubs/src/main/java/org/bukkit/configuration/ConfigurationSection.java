/* Stand-in for the Bukkit API (Minecraft 1.12 era): a section of a configuration; paths are dotted. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
	String getName();

	Object get(String path);

	Set<String> getKeys(boolean deep);

	/** The values by key; deep gives every value of the sections inside too, under its dotted path. */
	Map<String, Object> getValues(boolean deep);

	/** The section at the path, or null. */
	ConfigurationSection getConfigurationSection(String path);

	String getString(String path);

	String getString(String path, String def);

	int getInt(String path);

	int getInt(String path, int def);

	boolean getBoolean(String path);

	boolean getBoolean(String path, boolean def);

	double getDouble(String path, double def);

	List<String> getStringList(String path);

	/** Sets the value at the path, making the sections on the way; null removes it. */
	void set(String path, Object value);

	ConfigurationSection createSection(String path);

	/** A new section at the path holding the values; a map or section among them becomes a section. */
	ConfigurationSection createSection(String path, Map<?, ?> values);
}
