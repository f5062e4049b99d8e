/*
 * Request failure that passes its request and message unchanged to the parent exception.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class InetRequestException extends Request.RequestException {
    public InetRequestException(Request request, String message) {
        super(request, message);
    }
}
