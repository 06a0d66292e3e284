/* Stand-in for the Bukkit API (Minecraft 1.12 era): a configuration section kept in memory. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<>();
	private final String name;

	public MemorySection(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object get(String path) {
		// An empty path gives null here, whereas Bukkit's get returns the section itself.
		int dot = path.indexOf('.');
		if (dot < 0)
			return map.get(path);
		ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
		return child == null ? null : child.get(path.substring(dot + 1));
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		return getValues(deep).keySet();
	}

	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
			if (deep && entry.getValue() instanceof ConfigurationSection)
				((ConfigurationSection) entry.getValue()).getValues(true)
						.forEach((key, value) -> values.put(entry.getKey() + "." + key, value));
		}
		return values;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	@Override
	public String getString(String path) {
		return getString(path, null);
	}

	@Override
	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	@Override
	public int getInt(String path) {
		return getInt(path, 0);
	}

	@Override
	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	@Override
	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	@Override
	public double getDouble(String path, double def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : def;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		// Every item is added as text, null and maps too, whereas Bukkit keeps only strings and
		// primitive wrappers.
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	@Override
	public void set(String path, Object value) {
		// The separator is always '.', where Bukkit takes it from the root's options.
		int dot = path.indexOf('.');
		if (dot >= 0) {
			ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
			if (child == null)
				child = createSection(path.substring(0, dot));
			child.set(path.substring(dot + 1), value);
		} else if (value == null)
			map.remove(path);
		else
			map.put(path, value);
	}

	@Override
	public ConfigurationSection createSection(String path) {
		return createSection(path, new LinkedHashMap<>());
	}

	@Override
	public ConfigurationSection createSection(String path, Map<?, ?> values) {
		MemorySection section = new MemorySection(path.substring(path.lastIndexOf('.') + 1));
		section.setAll(values);
		set(path, section);
		return section;
	}

	/** Sets each value under its key; a map or section among them becomes a section. */
	protected void setAll(Map<?, ?> values) {
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof ConfigurationSection)
				value = ((ConfigurationSection) value).getValues(false);
			if (value instanceof Map)
				createSection(String.valueOf(entry.getKey()), (Map<?, ?>) value);
			else
				set(String.valueOf(entry.getKey()), value);
		}
	}
}
