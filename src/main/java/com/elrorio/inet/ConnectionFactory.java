package com.elrorio.inet;

import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;

/**
 * Connection factory that creates an instance of synchronous connection.
 */
public interface ConnectionFactory {

    /**
     * Opens the specified connection.
     *
     * @param descriptor the connection descriptor
     * @return instance of {@linkplain SyncRawConnection}
     * @throws IOException if the connection cannot be opened
     */
    SyncRawConnection connect(ConnectionDescriptor descriptor) throws IOException;
}
