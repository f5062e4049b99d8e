package com.elrorio.inet.mft;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

/**
 * A domain: the event context in which a domain's services run, enclosed in the server's context.
 */
public class Domain extends CommonEventContext {

    private String description;
    private boolean running;
    private boolean paused;

    /**
     * Passing a null server context leaves start and stop with nothing to post to.
     */
    public Domain(EventContext serverContext, String name, String description) {
        super(name, serverContext);
        this.description = description;
    }

    /**
     * With no enclosing context, start and stop only change the flags.
     */
    public Domain(String name, String description) {
        this(null, name, description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Marks the domain running and asks the service managers of the server to start its services.
     */
    public void start() throws DomainService.OperationException {
        // The flags change under the lock, but the post runs outside it. If the post fails, the
        // flags stay set.
        synchronized (this) {
            running = true;
            paused = false;
        }
        EventContext server = getEnclosedContext();
        if (server != null) {
            try {
                server.post(new DomainRequest4(this));
            } catch (Exception e) {
                // Any failure of the post comes back wrapped in OperationException.
                throw new DomainService.OperationException(e);
            }
        }
    }

    /**
     * Marks the domain stopped and asks the service managers of the server to stop its services.
     */
    public void stop() throws DomainService.OperationException {
        synchronized (this) {
            running = false;
            paused = false;
        }
        EventContext server = getEnclosedContext();
        if (server != null) {
            try {
                // Posts a request carrying the domain's name.
                server.post(new UnhandledRequest(getName()));
            } catch (Exception e) {
                throw new DomainService.OperationException(e);
            }
        }
    }

    /**
     * Only a running domain can be paused; otherwise nothing changes.
     */
    public synchronized void pause() {
        if (running) {
            running = false;
            paused = true;
        }
    }

    /**
     * Only a paused domain can be resumed, so resume after stop does nothing.
     */
    public synchronized void resume() {
        if (paused) {
            paused = false;
            running = true;
        }
    }
}
