/*
 * Base for SSH messages, built on NamedEvent2 with a mutable numeric id. send wraps the message in
 * a RouteEvent for its job and dispatches it. adjustSize caps sizes at MAX_RAW_DATA_SIZE.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.RouteEvent;

/** Base class for all messages. */

public abstract class SshMsg extends NamedEvent2 {

    protected SshMsg(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public ConnectionContext2 getContext() {
        return getJob();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Any exception from dispatch is discarded, so the caller cannot tell whether routing
     * succeeded.
     */
    public void send() {
        try {
            new RouteEvent(getJob(), this).dispatch();
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Clamps to the cap: adjustSize(25) gives 10 and adjustSize(4) gives 4.
     */
    protected int adjustSize(int size) {
        return Math.min(size, MAX_RAW_DATA_SIZE);
    }

    protected long id;
    protected static final int MAX_RAW_DATA_SIZE = 10;
}
