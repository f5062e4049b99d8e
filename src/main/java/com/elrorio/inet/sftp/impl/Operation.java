/*
 * Base for per-session operations. Each one registers for the session's close event when
 * constructed and closes when that event names its own session. close() unbinds the handler, so
 * subclasses that override close must call super.close().
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.SessionClosedEvent;
import com.elrorio.inet.StatusEventHandler2;
import com.elrorio.util.Assert;

public abstract class Operation implements StatusEventHandler2 {
    protected final ConnectionContext2 session;

    protected Operation( ConnectionContext2 connectionContext2 ) {
        Assert.notNull( connectionContext2 );
        this.session = connectionContext2;
        this.session.bind( SessionClosedEvent.class, this );
    }

    @Override
    public void handle( SessionClosedEvent event ) {
        // Close events for other sessions are ignored.
        if ( event.getSession() == this.session ) {
            close();
        }
    }

    public void close() {
        this.session.unbind( SessionClosedEvent.class, this );
    }
}
