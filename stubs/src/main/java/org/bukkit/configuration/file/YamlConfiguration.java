/* Stand-in for the Bukkit API (Minecraft 1.12 era): a configuration file in YAML, read and written by SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	/** The file's configuration; empty when the file is missing, and said on the console when unreadable. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists())
			try {
				config.load(file);
			} catch (Exception e) {
				// Printed to standard error, where Bukkit logs it through the server logger as
				// SEVERE.
				System.err.println("Cannot load " + file + ": " + e);
			}
		return config;
	}

	@Override
	public String saveToString() {
		// No header here, unlike Bukkit's saveToString; save adds it.
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(plain(this));
	}

	private static Map<String, Object> plain(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<>();
		section.getValues(false).forEach((key, value) -> map.put(key,
				value instanceof ConfigurationSection ? plain((ConfigurationSection) value) : value));
		return map;
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object root;
		try {
			root = new Yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException("Invalid YAML", e);
		}
		if (root != null && !(root instanceof Map))
			throw new InvalidConfigurationException("The top level is not a map of keys", null);
		getKeys(false).forEach(key -> set(key, null));
		if (root != null)
			setAll((Map<?, ?>) root);
	}
}
