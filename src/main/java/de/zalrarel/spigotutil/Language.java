package de.zalrarel.spigotutil;

import java.util.HashMap;

public class Language {
	private HashMap<String, String> defaultMessages;
	private HashMap<String, String> messages;

	{
		this.defaultMessages = new HashMap<>();
		this.messages = new HashMap<>();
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

	public boolean loadLangFile() {
		return false;
	}

	public boolean safeDefaults(boolean overrideCustom) {
		return false;
	}
}
