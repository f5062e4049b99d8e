/*
 * Message with no fields that routes itself to the EmptyMessageVisitor's overload for this class,
 * passing the connection along.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class DispatchMessage extends AbstractMessageHandler2<EmptyMessageVisitor> {

    @Override
    public void handle(EmptyMessageVisitor handler, AsyncMessageConnection<Message2> connection) {
        handler.visit(this, connection);
    }
}
