package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NoOpRequestHandler extends Request.RequestHandler {
    void handle(NoOpRequest request, EventContext context) throws Request.RequestException;
}
