/*
 * An event that gathers the exceptions its handlers report, so that the request can be failed
 * after handling.
 */
package com.elrorio.util.event;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRequest extends AbstractEvent {

    private final List<Exception> errors = new ArrayList<Exception>();

    public AbstractRequest(EventContext context) {
        super(context);
    }

    public void addError(Exception error) {
        this.errors.add(error);
    }

    /**
     * Only the first recorded error becomes the cause; later ones stay in the list but are not
     * reported.
     */
    protected void assertNoErrors() throws RequestException {
        if (!this.errors.isEmpty())
            throw new RequestException(this.errors.get(0));
    }

    public static class RequestException extends Exception {

        public RequestException(Throwable cause) {
            super(cause);
        }
    }
}
