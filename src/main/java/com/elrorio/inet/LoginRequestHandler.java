package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface LoginRequestHandler extends Request.RequestHandler {
    boolean processRequest(LoginRequest request, EventContext context) throws Request.RequestException;
}
