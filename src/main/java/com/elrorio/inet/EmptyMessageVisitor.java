/*
 * Callback invoked for a DispatchMessage received on an async Message2 connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface EmptyMessageVisitor extends ProtocolMarker {
    void visit(DispatchMessage message, AsyncMessageConnection<Message2> connection);
}
