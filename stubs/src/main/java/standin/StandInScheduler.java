// Part of the stand-in server, not a real Paper server or economy plug-in: the scheduler. Tasks run on the
// ticking main thread in tick order, or asynchronously on other threads.
package standin;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks wait in a queue ordered by due tick, then by creation, and run when tick
 * reaches that tick, so a delay below one still waits one tick. Asynchronous tasks go at once to
 * daemon threads. cancelTasks removes only queued main-thread tasks.
 */
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicLong ids = new AtomicLong();
    private final PriorityBlockingQueue<Task> pending = new PriorityBlockingQueue<>(16,
            Comparator.comparingLong((Task task) -> task.runAt).thenComparingLong(task -> task.id));
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async Task");
        thread.setDaemon(true);
        return thread;
    });

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable runnable;
        private final long runAt;
        private final long id = ids.incrementAndGet();
        private volatile boolean cancelled;
        private Future<?> future;

        Task(Plugin owner, Runnable runnable, long runAt) {
            this.owner = owner;
            this.runnable = runnable;
            this.runAt = runAt;
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                server.getLogger().log(Level.WARNING, "A task of " + owner.getName() + " threw an exception", e);
            }
        }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(plugin, task, server.getCurrentTick() + Math.max(1, delay));
        pending.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, 0);
        scheduled.future = async.submit(scheduled::run);
        return scheduled;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        pending.removeIf(task -> task.owner == plugin);
    }

    /** Runs on the main thread every task that is due by this tick. */
    void tick(int currentTick) {
        Task task;
        while ((task = pending.peek()) != null && task.runAt <= currentTick) {
            pending.poll();
            if (!task.cancelled) task.run();
        }
    }

    /** Lets running asynchronous tasks finish, for a few seconds at most. */
    void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
    }
}
