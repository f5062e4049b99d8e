/*
 * Request exception that ties a rejection message to the Request it concerns.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class RequestRejectedException extends Request.RequestException {

    public RequestRejectedException(Request request, String message) {
        super(request, message);
    }
}
