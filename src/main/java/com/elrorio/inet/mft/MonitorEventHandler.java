package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface MonitorEventHandler extends Request.RequestHandler {
    void handle(FailoverServiceRequest request, EventContext context);
}
