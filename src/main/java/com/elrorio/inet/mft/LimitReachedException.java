package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * Thrown by the licence when an operation would pass one of the licence's limits.
 */
public class LimitReachedException extends Request.RequestException {

    /**
     * The message says which limit the operation would pass.
     */
    public LimitReachedException(Request request, String message) {
        super(request, message);
    }
}
