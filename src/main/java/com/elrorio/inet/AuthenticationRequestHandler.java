package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AuthenticationRequestHandler extends Request.RequestHandler {
    boolean processRequest(AuthenticationRequest request, EventContext context) throws Request.RequestException;
}
