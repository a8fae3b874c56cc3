package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API's scheduler, not the real one: it counts server ticks. */
public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private long currentTick;

	public BukkitTask runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
		BukkitTask task = new BukkitTask(runnable, currentTick + delay);
		tasks.add(task);
		return task;
	}

	/** Runs one tick: each task due by now, in the order it was scheduled; one scheduled now waits. */
	public void tick() {
		currentTick++;
		for (BukkitTask task : new ArrayList<BukkitTask>(tasks)) {
			if (task.dueTick > currentTick) continue;
			tasks.remove(task);
			if (!task.cancelled) task.runnable.run();
		}
	}
}
