package com.elrorio;

import java.io.File;

/**
 * Watches a file for changes, checking it every interval milliseconds in a
 * {@link FileWatchThread}, until it is stopped or the file is gone.
 */
public class FileWatcher {

    final File file;
    final long interval;
    volatile boolean running;

    public FileWatcher(File file, long interval) {
        this.file = file;
        this.interval = interval;
    }

    public synchronized void start() {
        // Guarded by running, so a second start while watching adds no thread; a start after stop
        // makes a new one.
        if (!running) {
            running = true;
            Thread thread = new FileWatchThread(this);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        running = false;
    }
}
