package com.elrorio.inet.mft.management;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A change the admin client asks of the server's manager. run() executes it once;
 * afterwards getError() answers what went wrong, or null.
 */
public abstract class ManagementRequest {

    protected final EventContext context;
    private Throwable error;

    /**
     * A null context fails the assertion. Subclasses read the context through the protected field.
     */
    protected ManagementRequest(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void run() throws Exception {
        // Cleared first so that a successful rerun reports null rather than the previous failure.
        error = null;
        try {
            execute();
        } catch (Exception e) {
            // The exception is recorded and then rethrown. An Error passes through without being
            // recorded.
            error = e;
            throw e;
        }
    }

    public Throwable getError() {
        return error;
    }

    protected abstract void execute() throws Exception;
}
