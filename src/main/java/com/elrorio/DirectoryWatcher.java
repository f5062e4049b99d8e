package com.elrorio;

import java.io.File;

/**
 * Watches directories for files that are added, removed or changed, checking them every
 * interval milliseconds in a {@link DirectoryWatchThread}.
 */
public class DirectoryWatcher {

    final File[] directories;
    final long interval;
    volatile boolean running;
    private Thread thread;

    public DirectoryWatcher(File[] directories, long interval) {
        this.directories = directories;
        this.interval = interval;
    }

    public synchronized void start() {
        // Only the first call starts a thread; later calls do nothing.
        if (thread == null) {
            thread = new DirectoryWatchThread(this);
            // Daemon, so the watching never keeps the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
