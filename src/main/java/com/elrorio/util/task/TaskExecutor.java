package com.elrorio.util.task;

/**
 * Runs the tasks it is given.
 */
public interface TaskExecutor {

    /**
     * Implementations may return before the task has run.
     */
    void addTask(Task task);

    /**
     * Cancels the tasks still running.
     */
    void stop();
}
