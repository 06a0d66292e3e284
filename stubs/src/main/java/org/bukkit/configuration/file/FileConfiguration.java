/* Stand-in for the Bukkit API (Minecraft 1.12 era): a configuration kept in a file, with defaults. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	private final MemorySection defaults = new MemorySection("");
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration() {
		super("");
	}

	/** A value that the getters give while the path has none of its own. */
	public void addDefault(String path, Object value) {
		defaults.set(path, value);
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		// Only this top level falls back; a section got from it ignores the defaults, unlike in
		// Bukkit.
		return value == null ? defaults.get(path) : value;
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults)
			defaults.getValues(true).forEach((path, value) -> {
				// Leaves only: set makes the sections on the way, so none is shared with the defaults.
				if (!(value instanceof ConfigurationSection) && super.get(path) == null)
					set(path, value);
			});
		String text = saveToString();
		if (options.header != null)
			text = "# " + options.header.replace("\n", "\n# ") + "\n\n" + text;
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
