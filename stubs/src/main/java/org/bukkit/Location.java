/* Stand-in for the Bukkit API (Minecraft 1.12 era): a place in a world; unchangeable here. */
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Location {
	private final World world;
	private final double x, y, z;
	private final float yaw, pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0F, 0F);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/** @throws IllegalArgumentException when the two places lie in different worlds */
	public double distance(Location other) {
		// Two null worlds pass this check here, whereas Bukkit throws for a null world.
		if (other.world != world)
			throw new IllegalArgumentException("Cannot measure the distance between two worlds");
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
	}

	public Map<String, Object> serialize() {
		Map<String, Object> values = new LinkedHashMap<>();
		values.put("world", world.getName());
		values.put("x", x);
		values.put("y", y);
		values.put("z", z);
		values.put("yaw", yaw);
		values.put("pitch", pitch);
		return values;
	}

	/** @throws IllegalArgumentException when the world is not loaded */
	public static Location deserialize(Map<String, Object> args) {
		World world = Bukkit.getWorld((String) args.get("world"));
		if (world == null)
			throw new IllegalArgumentException("Unknown world " + args.get("world"));
		return new Location(world, number(args, "x"), number(args, "y"), number(args, "z"),
				(float) number(args, "yaw"), (float) number(args, "pitch"));
	}

	private static double number(Map<String, Object> args, String key) {
		Object value = args.get(key);
		// A numeric string gives 0 here, whereas Bukkit parses it.
		return value instanceof Number ? ((Number) value).doubleValue() : 0D;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location))
			return false;
		Location l = (Location) o;
		// With ==, NaN never matches and 0.0 equals -0.0, unlike Bukkit's bitwise comparison.
		return world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z, yaw, pitch);
	}

	@Override
	public String toString() {
		return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z;
	}
}
