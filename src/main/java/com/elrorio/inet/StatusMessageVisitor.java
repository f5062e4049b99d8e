/*
 * Callback invoked for a HostMessage received on an async Message2 connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface StatusMessageVisitor extends ProtocolMarker {
    void visit(HostMessage message, AsyncMessageConnection<Message2> connection);
}
