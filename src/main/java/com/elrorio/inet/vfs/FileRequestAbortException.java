/*
 * RequestException that ties a message to the request being processed, kept as a separate type
 * from FileRequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Request;

public class FileRequestAbortException extends Request.RequestException {

    public FileRequestAbortException(Request request, String message) {
        super(request, message);
    }
}
