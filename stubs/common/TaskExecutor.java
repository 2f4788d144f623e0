// Stand-in for the ad SDK's JS-thread executor (not rebuilt): one thread that runs the tasks in order.
package common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {
    private final ExecutorService executor;
    private volatile Thread thread;

    public TaskExecutor(String name) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            thread = t;
            return t;
        });
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task on the executor's thread and waits for it; on that thread it runs at once. */
    public void runAndWait(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
            return;
        }
        Future<?> future = executor.submit(task);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
