package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Asks the server to receive a file: its path, the offset to start at and whether the data comes compressed.
 */
public class HostMessage extends AbstractMessageHandler2<StatusMessageVisitor> {

    public final String host;
    public final long timeout;
    public final boolean secure;

    public HostMessage(String host, long timeout, boolean secure) {
        this.host = host;
        this.timeout = timeout;
        this.secure = secure;
    }

    @Override
    public void handle(StatusMessageVisitor handler, AsyncMessageConnection<Message2> connection) {
        // Double dispatch picks the StatusMessageVisitor overload for HostMessage; the connection
        // is passed along unchanged.
        handler.visit(this, connection);
    }
}
