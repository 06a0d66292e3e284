/* Stand-in for the Bukkit API (Minecraft 1.12 era): how a configuration file is written. */
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	boolean copyDefaults;
	String header;

	/** With true, saving writes every default that has no value of its own. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	/** Kept for the callers; the header is written whenever one is set. */
	public FileConfigurationOptions copyHeader(boolean value) {
		return this;
	}

	/** Text written as comment lines at the top of the file. */
	public FileConfigurationOptions header(String value) {
		header = value;
		return this;
	}
}
