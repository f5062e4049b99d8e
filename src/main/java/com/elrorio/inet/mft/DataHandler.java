package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DataHandler extends Request.RequestHandler {
    void handle(ResourcePoolRequest request, EventContext context) throws Request.RequestException;
}
