package com.elrorio.inet.ssh.util;

import java.util.LinkedList;

/** A blocking FIFO handing messages from the reader thread to a channel; closing it wakes the waiting takers with null. */
public class Queue {

    private final LinkedList items = new LinkedList();
    private boolean closed;

    public synchronized void put(Object item) {
        // Items put after close are dropped, but items put before it are still handed out by get.
        if (closed) {
            return;
        }
        items.addLast(item);
        notifyAll();
    }

    /** Waits for the next item; answers null once the queue is closed and empty. */
    public synchronized Object get() {
        while (items.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt keeps the flag set and answers null, the same as a closed queue.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
