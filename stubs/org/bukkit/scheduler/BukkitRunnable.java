// Stand-in for Bukkit's BukkitRunnable: a timer that the stand-in server's ticks drive.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private long wait;
	private long period;
	private boolean cancelled;

	/**
	 * A second call schedules again without complaint, while Bukkit throws IllegalStateException
	 * once a task is scheduled.
	 */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		this.wait = delay;
		this.period = period;
		Bukkit.getServer().schedule(this);
	}

	public void cancel() {
		cancelled = true;
	}

	/** One server tick: runs the task when it is due. An exception is printed and the timer goes on. */
	public boolean tick() {
		if (!cancelled && --wait <= 0) {
			wait = period;
			try {
				run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return !cancelled;
	}
}
