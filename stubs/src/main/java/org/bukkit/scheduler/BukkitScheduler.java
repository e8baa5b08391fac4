// Stand-in for the Paper server API: runs tasks after a delay and every period, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, -1L);
    }

    // A negative period runs the task once.
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(++lastTaskId, plugin, task, currentTick + Math.max(0L, delay), period == 0L ? 1L : period);
        tasks.add(scheduled);
        return scheduled;
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    // One tick: runs each task that is due, in the order they were scheduled.
    public void mainThreadHeartbeat() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) {
                continue;
            }
            if (task.period < 0) {
                task.cancel();
            } else {
                task.nextRun += task.period;
            }
            try {
                task.task.run();
            } catch (RuntimeException e) {
                task.owner.getLogger().log(Level.WARNING, "Task #" + task.taskId + " for " + task.owner.getName() + " generated an exception", e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
