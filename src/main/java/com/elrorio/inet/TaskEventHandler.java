/*
 * Event handler with a callback for ErrorEvent2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {

    void handleEvent(ErrorEvent2 event);

}
