package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the trigger service of a domain (by its name) to cancel a running trigger (by its id).
 */
public class NamedLongRequest implements Request<NamedLongRequestHandler> {

    private final String name;
    private final long value;

    /**
     * Only the name is checked: the value is a primitive long and can't be null.
     */
    public NamedLongRequest(String name, long value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    /**
     * Always returns true after the handler runs; refusal is by exception.
     */
    public boolean accept(NamedLongRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * With no handler, nothing is cancelled and the sender gets an exception.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
