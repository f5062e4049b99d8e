/*
 * Handler type that CommandRequest.accept calls with itself and the event context; it may throw
 * DataConnectionException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FtpRequestHandler extends Request.RequestHandler {

    void handle(CommandRequest commandRequest, EventContext eventContext) throws DataConnectionException;
}
