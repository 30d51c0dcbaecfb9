// Stand-in for Bukkit's scheduler: 20 ticks a second, timers on a background thread. A main-thread timer
// (runTaskTimer) holds the server while it runs, as console lines do, so it never runs beside a command.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Scheduler");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Integer, BukkitTask> tasks = new ConcurrentHashMap<Integer, BukkitTask>();

	public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		Runnable guarded = () -> {
			try {
				task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		};
		// One tick is 50 ms, so a period of 20 runs once a second.
		BukkitTask scheduled = new BukkitTask(tasks.size() + 1, plugin,
				executor.scheduleAtFixedRate(guarded, delay * 50, period * 50, TimeUnit.MILLISECONDS));
		tasks.put(scheduled.getTaskId(), scheduled);
		return scheduled;
	}

	public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		BukkitTask[] scheduled = new BukkitTask[1];
		scheduled[0] = runTaskTimerAsynchronously(plugin, () -> {
			synchronized (Bukkit.getServer()) {
				if (!scheduled[0].future.isCancelled()) {
					task.run();
				}
			}
		}, delay, period);
		return scheduled[0];
	}

	// A task runs until it is cancelled
	public boolean isCurrentlyRunning(int taskId) {
		// Bukkit answers true only while the task body is executing.
		BukkitTask task = tasks.get(taskId);
		return task != null && !task.future.isDone();
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (BukkitTask task : tasks.values()) {
			if (task.owner == plugin) {
				task.cancel();
			}
		}
	}
}
