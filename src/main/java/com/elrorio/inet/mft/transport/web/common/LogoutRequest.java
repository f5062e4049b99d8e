/*
 * A logout request that carries the connection session and is dispatched as a typed Request.
 * accept passes the request to the Handler's handle method and returns that method's answer. If no
 * handler takes it, onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class LogoutRequest implements Request<LogoutRequest.Handler> {

    private ConnectionContext2 session;

    /**
     * The session is checked with Assert.notNull before it is stored, so getSession has a value to
     * return.
     */
    public LogoutRequest(ConnectionContext2 session) {
        Assert.notNull(session);
        this.session = session;
    }

    public ConnectionContext2 getSession() {
        return session;
    }

    public boolean accept(com.elrorio.inet.mft.transport.web.common.LogoutRequest.Handler handler, EventContext context) throws Request.RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public static interface Handler extends Request.RequestHandler {

        public boolean handle(LogoutRequest request, EventContext context);
    }
}
