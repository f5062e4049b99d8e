package com.elrorio.inet.mft.subsystems;

import java.util.HashMap;
import java.util.Map;

/**
 * One monitor per file name, kept while some thread uses it, so that the accesses to one file are serialized.
 */
class LockRegistry {

    private final Map<String, Entry> locks = new HashMap<String, Entry>();

    synchronized Object lockFor(String name) {
        Entry entry = locks.get(name);
        if (entry == null) {
            entry = new Entry();
            locks.put(name, entry);
        }
        // The use count lets release drop the entry only when the last user is done.
        entry.users++;
        return entry;
    }

    synchronized void release(String name) {
        Entry entry = locks.get(name);
        // Releasing an unknown name does nothing. At zero the entry is dropped, and the next
        // lockFor creates a new one.
        if (entry != null && --entry.users <= 0) {
            locks.remove(name);
        }
    }

    private static final class Entry {
        int users;
    }
}
