/*
 * Groups the registry keys for values stored per connection. Each key holds its own weak,
 * synchronized map from owner to value.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSession;

/**
 * Values that the file server protocol attaches to a connection.
 */
public final class ConnectionAttributes {

    /**
     * The same key object as ContextRegistry's, so a value set through either constant is seen by
     * both.
     */
    public static final ContextRegistry.Key<FileSession> OPERATION_CONTEXT = ContextRegistry.OPERATION_CONTEXT;
    public static final ContextRegistry.Key<StreamWrapper> DATA_TRANSFER_PROTECTION = new ContextRegistry.Key<StreamWrapper>();
    public static final ContextRegistry.Key<Worker> TRANSFER_OPERATION = new ContextRegistry.Key<Worker>();

    private ConnectionAttributes() {
    }
}
