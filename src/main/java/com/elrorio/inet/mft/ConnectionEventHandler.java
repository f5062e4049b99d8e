package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionEventHandler extends Request.RequestHandler {
    void handle(OpenConnectionRequest request, EventContext context);
}
