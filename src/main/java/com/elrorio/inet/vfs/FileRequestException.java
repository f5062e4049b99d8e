/*
 * RequestException subtype that records the originating request alongside a message.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Request;

public class FileRequestException extends Request.RequestException {

    public FileRequestException(Request request, String message) {
        super(request, message);
    }
}
