package de.zalrarel.spigotutil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Language {
	private HashMap<String, String> defaultMessages;
	private HashMap<String, String> messages;
	private File langFile;

	{
		this.defaultMessages = new HashMap<>();
		this.messages = new HashMap<>();
	}

	/**
	 * @param langFile
	 *            The YAML file of key: message pairs that holds the custom messages
	 */
	public Language(File langFile) {
		this.langFile = langFile;
	}

	public void putDefault(String key, String message) {
		this.defaultMessages.put(key, message);
	}

	/**
	 * A custom message for the key wins over its default; a key with neither yields an empty
	 * string, never null.
	 */
	public String getMessage(String key) {
		if (this.messages.containsKey(key))
			return this.messages.get(key);
		else if (this.defaultMessages.containsKey(key))
			return this.defaultMessages.get(key);
		else
			return "";
	}

	/**
	 * Reads the messages of the file in as the custom ones; false when it is missing or cannot be
	 * read.
	 */
	public boolean loadLangFile() {
		FileConfiguration fc = new YamlConfiguration();
		try {
			fc.load(this.langFile);
		} catch (IOException | InvalidConfigurationException e) {
			return false;
		}
		for (String key : fc.getKeys(false))
			this.messages.put(key, fc.getString(key));
		return true;
	}

	/**
	 * Writes every default into the file; a key the file already holds keeps its custom message
	 * unless overrideCustom is set, which also makes getMessage give the default. False when the
	 * file cannot be saved.
	 */
	public boolean safeDefaults(boolean overrideCustom) {
		FileConfiguration fc = YamlConfiguration.loadConfiguration(this.langFile);
		for (String key : this.defaultMessages.keySet()) {
			if (overrideCustom || fc.getString(key) == null) {
				fc.set(key, this.defaultMessages.get(key));
				this.messages.remove(key);
			}
		}
		try {
			fc.save(this.langFile);
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
