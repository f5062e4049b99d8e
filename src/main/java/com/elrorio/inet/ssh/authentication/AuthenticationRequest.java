package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.task.AbstractTask;

/**
 * Authenticates a user over a transport for a service (RFC 4252). Run it as a task; afterwards
 * getError() answers what went wrong, or null.
 */
public abstract class AuthenticationRequest extends AbstractTask {

    /**
     * Subclasses read these while running, so set user, service name and transport before the task
     * starts.
     */
    protected User user;
    protected String serviceName;
    protected TransportClient transportSession;
    protected Throwable error;

    public void setUser(User user) {
        this.user = user;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTransportSession(TransportClient transportSession) {
        this.transportSession = transportSession;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Records the failure for getError; a request that never fails keeps null.
     */
    protected void onError(Throwable t) {
        error = t;
    }

    /** A fresh request of the same kind, to be given a user and a session. */
    public abstract Object clone();
}
