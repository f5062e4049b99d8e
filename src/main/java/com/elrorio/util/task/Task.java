package com.elrorio.util.task;

/**
 * A named piece of work that can be run once and canceled.
 */
public interface Task extends Runnable {

    String getName();

    /**
     * MultiThreadedExecutor calls this from another thread while run executes.
     */
    void cancel();
}
