/*
 * Carries no data; accept forwards it to a ScheduleRequestHandler's close method and always
 * returns true, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class CloseRequest implements Request<ScheduleRequestHandler> {

    public boolean accept(ScheduleRequestHandler handler, EventContext context) throws RequestException {
        handler.handleCloseRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
