/*
 * Callback invoked for a NameLongMessage received on an async Message2 connection.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public interface CommandVisitor extends ProtocolMarker {
    void visit(NameLongMessage message, AsyncMessageConnection<Message2> connection);
}
