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

    public Domain(EventContext serverContext, String name, String description) {
        super(name, serverContext);
        this.description = description;
    }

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
        synchronized (this) {
            running = true;
            paused = false;
        }
        EventContext server = getEnclosedContext();
        if (server != null) {
            try {
                server.post(new DomainRequest4(this));
            } catch (Exception e) {
                throw new DomainService.OperationException(e);
            }
        }
    }

    public synchronized void stop() {
        running = false;
        paused = false;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }
}
