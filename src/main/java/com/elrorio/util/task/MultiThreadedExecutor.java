/*
 * Starts one new thread per task, named after the task and made daemon or not as configured. The
 * tasks whose threads have not yet finished are kept in a shared set guarded by its own lock, and
 * stop cancels each task in that set.
 */
package com.elrorio.util.task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs each task in a thread of its own.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final Set<Task> running = new LinkedHashSet<Task>();

    /**
     * @param daemon whether the threads of the tasks are daemon threads
     */
    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public void addTask(final Task task) {
        // The task is registered before its thread starts, so stop can already see it. The finally
        // removes it whether run returns or throws.
        synchronized (running) {
            running.add(task);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (running) {
                        running.remove(task);
                    }
                }
            }
        }, task.getName());
        thread.setDaemon(daemon);
        thread.start();
    }

    public void stop() {
        List<Task> tasks;
        synchronized (running) {
            tasks = new ArrayList<Task>(running);
        }
        for (Task task : tasks) {
            task.cancel();
        }
    }
}
