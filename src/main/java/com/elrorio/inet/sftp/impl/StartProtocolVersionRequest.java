/*
 * Asks registered handlers to start one SFTP protocol version on a session; startProtocolVersion
 * posts one request per candidate version, highest first. accept hands the request to a Handler,
 * whose boolean result says whether it took the request. onNotHandled throws
 * RequestNotHandledException, and the caller then tries the next lower version.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StartProtocolVersionRequest implements Request<StartProtocolVersionRequest.Handler> {

    private final ConnectionContext2 session;
    private final int version;

    public StartProtocolVersionRequest(ConnectionContext2 sessionIn, int versionIn) {
        super();

        // A null session fails here, at construction, not later in a handler.
        Assert.notNull(sessionIn);
        this.session = sessionIn;
        this.version = versionIn;
    }

    public boolean accept(StartProtocolVersionRequest.Handler handlerIn, EventContext contextIn) throws RequestException {
        // A true result means this handler started the requested version.
        return handlerIn.handle(this, contextIn);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ConnectionContext2 getSession() {
        return session;
    }

    public int getVersion() {
        return version;
    }

    public interface Handler extends RequestHandler {

        /**
         * Return true only when the requested version was started on the request's session.
         */
        boolean handle(StartProtocolVersionRequest requestIn, EventContext contextIn) throws RequestException;
    }
}
