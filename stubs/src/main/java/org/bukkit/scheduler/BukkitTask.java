// Stand-in for Bukkit's BukkitTask: a scheduled task of a plug-in.
package org.bukkit.scheduler;

import java.util.concurrent.Future;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
	private final int taskId;
	final JavaPlugin owner;
	final Future<?> future;

	BukkitTask(int taskId, JavaPlugin owner, Future<?> future) {
		this.taskId = taskId;
		this.owner = owner;
		this.future = future;
	}

	public int getTaskId() {
		return taskId;
	}

	public void cancel() {
		future.cancel(false);
	}
}
