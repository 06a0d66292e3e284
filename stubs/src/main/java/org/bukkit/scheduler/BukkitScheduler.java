/* Stand-in for the Bukkit API (Minecraft 1.12 era): runs tasks on later ticks of the server, 20 a second. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
	private long currentTick;

	/** Runs the task on the next tick. */
	public void runTask(Plugin plugin, Runnable task) {
		scheduleSyncDelayedTask(plugin, task, 1);
	}

	/** Runs the task after that many ticks, at the least on the next one. */
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		// Returns no task id, unlike Bukkit.
		tasks.computeIfAbsent(currentTick + Math.max(delay, 1), tick -> new ArrayList<>()).add(task);
	}

	/** One tick passes: the tasks that are due run, in the order they were scheduled. */
	public void tick() {
		currentTick++;
		while (!tasks.isEmpty() && tasks.firstKey() <= currentTick)
			for (Runnable task : tasks.pollFirstEntry().getValue())
				task.run();
	}
}
