/*
 * Event.EventHandler subtype called with a ConnectionEvent together with its EventContext.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public interface ConnectionEventListener extends Event.EventHandler {

    void handle(ConnectionEvent event, EventContext context);
}
