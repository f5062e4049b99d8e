package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSession;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Values attached to a connection, session or context object for as long as that object lives.
 */
public final class ContextRegistry {

    /** The file session (account, file system, limits) of a connection. */
    public static final Key<FileSession> OPERATION_CONTEXT = new Key<FileSession>();

    private ContextRegistry() {
    }

    /** One kind of attached value. */
    public static final class Key<T> {

        /**
         * Weak keys drop an entry once its owner is collected. Owners match by equals, not
         * identity, and access is synchronized.
         */
        private final Map<Object, T> values = Collections.synchronizedMap(new WeakHashMap<Object, T>());

        public T get(Object owner) {
            return values.get(owner);
        }

        public void set(Object owner, T value) {
            values.put(owner, value);
        }

        public void clear(Object owner) {
            values.remove(owner);
        }
    }
}
