// Stand-in for the Paper server API: runs tasks after a delay and every period, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread worker = new Thread(runnable, "Scheduler worker");
        worker.setDaemon(true);
        return worker;
    });
    private final List<Future<?>> asyncRuns = new CopyOnWriteArrayList<>();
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

    // Counted in ticks as runTaskTimer, but each run goes to a worker thread and the tick does not wait for it.
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = runTaskTimer(plugin, task, delay, period);
        scheduled.async = true;
        return scheduled;
    }

    // Waits for the runs handed to worker threads so far.
    public void waitForAsyncTasks() throws InterruptedException, ExecutionException {
        for (Future<?> run : asyncRuns) {
            run.get();
            asyncRuns.remove(run);
        }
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
            if (task.async) {
                asyncRuns.add(workers.submit(() -> run(task)));
            } else {
                run(task);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    private static void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (RuntimeException e) {
            task.owner.getLogger().log(Level.WARNING, "Task #" + task.taskId + " for " + task.owner.getName() + " generated an exception", e);
        }
    }
}
