/*
 * Request exception that passes the failed request and error text upward.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class RequestFailedException extends Request.RequestException {

    public RequestFailedException(Request request, String error) {
        super(request, error);
    }
}
