/*
 * Contract for a packet-handling transfer session identified by a connection id, run by start with
 * a progress listener and ended by stop.
 */
package com.elrorio.inet;

import java.io.IOException;

public interface Session extends PacketHandler {
    int getConnectionId();

    void start(ProgressListener2 listener)
        throws IOException;

    void stop();

    long getTotalBytes();
}
