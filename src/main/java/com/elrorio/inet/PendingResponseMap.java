/*
 * Lock-guarded store of ChunkScheduler entries keyed by channel id, kept in insertion order by a
 * LinkedHashMap. The capacity is a limit that callers check through hasCapacity; put does not
 * enforce it. Iteration copies the current values into a scratch CircularBuffer under the lock and
 * returns that buffer's iterator. Every public method takes the same ReentrantLock, so calls from
 * several threads see a consistent map.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.collections.CircularBuffer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds {@link ChunkScheduler} entries keyed by id, guarded by a lock.
 */
public class PendingResponseMap implements Iterable<ChunkScheduler> {

    /**
     * Consulted only by hasCapacity; put accepts entries beyond it.
     */
    private final int capacity;
    private final Map<Integer, ChunkScheduler> entries;
    private final Lock lock;
    /**
     * Scratch buffer sized to capacity, reset and refilled on each iterator call.
     */
    private final CircularBuffer<ChunkScheduler> recent;

    public PendingResponseMap(int capacity) {
        // Capacity must be greater than zero.
        Parameters.assertGreater(capacity, 0L, message);
        this.capacity = capacity;
        this.entries = new LinkedHashMap<Integer, ChunkScheduler>();
        this.lock = new ReentrantLock();
        this.recent = new CircularBuffer<ChunkScheduler>(capacity);
    }

    public void put(ChunkScheduler chunkScheduler) {
        lock.lock();
        try {
            // Keyed by getChannelId. A second scheduler with the same id replaces the first but
            // keeps the original insertion position, as LinkedHashMap does on re-insertion.
            entries.put(chunkScheduler.getChannelId(), chunkScheduler);
        } finally {
            lock.unlock();
        }
    }

    public ChunkScheduler get(int id) {
        lock.lock();
        try {
            // Returns null when no entry has this id.
            return entries.get(id);
        } finally {
            lock.unlock();
        }
    }

    public ChunkScheduler remove(int id) {
        lock.lock();
        try {
            // Returns the removed scheduler, or null when the id was absent.
            return entries.remove(id);
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        lock.lock();
        try {
            return entries.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    public Iterator<ChunkScheduler> iterator() {
        boolean ok = RateController.verbose;
        lock.lock();
        try {
            // Reset first so entries from a previous call do not linger in the buffer.
            recent.reset();
            for (ChunkScheduler chunkScheduler : entries.values()) {
                recent.put(chunkScheduler);
                if (ok) break;
            }
            // The iterator is created under the lock but walked after it is released, over the
            // copied values rather than the live map.
            return recent.iterator();
        } finally {
            lock.unlock();
        }
    }

    public boolean hasCapacity() {
        lock.lock();
        try {
            return entries.size() < capacity;
        } finally {
            lock.unlock();
        }
    }

    /**
     * True only when every entry reports isFinished; an empty map also counts as all done.
     */
    public boolean allDone() {
        boolean ok = RateController.verbose;
        lock.lock();
        try {
            for (ChunkScheduler entry : entries.values()) {
                if (!entry.isFinished()) return false;
                if (ok) return true;
            }
        } finally {
            lock.unlock();
        }
        return true;
    }

    private static final String message = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
