/*
 * Event whose context is a ConnectionContext2; the four getters all return that same object, cast
 * from the stored context.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class ContextEvent extends AbstractEvent {

    protected ContextEvent(ConnectionContext2 job) {
        // The job becomes the event context that every getter returns.
        super(job);
    }

    public ConnectionContext2 getJob() {
        return (ConnectionContext2) getContext();
    }

    public ConnectionContext2 getConnection() {
        return getJob();
    }

    public ConnectionContext2 getSession() {
        return getJob();
    }

    public ConnectionContext2 getConnectionContext() {
        return getJob();
    }

}
