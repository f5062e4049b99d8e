package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named after a prefix and a number.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    /**
     * One counter serves all threads of this factory, so the first thread gets number 1.
     */
    private final AtomicInteger number = new AtomicInteger();

    public NamedThreadFactory(String name, boolean daemon) {
        Assert.notNull(name);
        this.name = name;
        this.daemon = daemon;
    }

    /**
     * @return a factory of daemon threads named "name-1", "name-2", ...
     */
    public static ThreadFactory daemonsFactory(String name) {
        return new NamedThreadFactory(name, true);
    }

    public Thread newThread(Runnable runnable) {
        // incrementAndGet keeps the numbers unique under concurrent calls, e.g. "pool-1",
        // "pool-2".
        Thread thread = new Thread(runnable, name + '-' + number.incrementAndGet());
        // Daemon threads do not keep the JVM running.
        thread.setDaemon(daemon);
        return thread;
    }
}
