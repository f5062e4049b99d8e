package com.elrorio.util.service;

/**
 * A base for services: keeps the configuration it was started with in {@link #context} and its started state,
 * and leaves the work of starting, stopping and disposing to subclasses.
 *
 * @param <T> the configuration information used by the <code>Service</code> when starting.
 */
public abstract class AbstractService<T> implements Service<T> {

    /**
     * The configuration of the last start.
     */
    protected T context;

    /**
     * Volatile, so isStarted can read the flag without taking the lock.
     */
    private volatile boolean started;

    public boolean isStarted() {
        return started;
    }

    public synchronized void start(T configuration) throws ServiceException {
        if (started)
            return;
        context = configuration;
        // The flag is set before actualStart, so a reentrant start returns at once.
        started = true;
        try {
            actualStart();
        } catch (Exception x) {
            // A failed start leaves the service stopped, while context keeps the failed
            // configuration.
            started = false;
            throw ServiceException.serviceException(x);
        }
    }

    public synchronized void stop() {
        if (!started)
            return;
        // The flag is cleared first, so a throwing actualStop still leaves the service stopped.
        started = false;
        actualStop();
    }

    public synchronized void dispose() {
        stop();
        actualDispose();
    }

    protected abstract void actualStart() throws Exception;

    protected abstract void actualStop();

    protected void actualDispose() {
    }
}
