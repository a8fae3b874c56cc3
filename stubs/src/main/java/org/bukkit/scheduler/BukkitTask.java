package org.bukkit.scheduler;

/** Stand-in for the Bukkit API's task, not the real one. */
public class BukkitTask {
	final Runnable runnable;
	final long dueTick;
	boolean cancelled;

	BukkitTask(Runnable runnable, long dueTick) {
		this.runnable = runnable;
		this.dueTick = dueTick;
	}

	/** A cancelled task never runs. */
	public void cancel() {
		cancelled = true;
	}
}
