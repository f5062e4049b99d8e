/*
 * Handles a LoginEvent delivered through the event system, with its context.
 */
package com.elrorio.inet.ftp.handler;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public interface LoginEventListener extends Event.EventHandler {

    void handle(LoginEvent event, EventContext context);
}
