// Stand-in for the Paper server API: a task the scheduler runs once or repeatedly, on the tick thread or on a worker thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int taskId;
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    boolean async;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable task, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
