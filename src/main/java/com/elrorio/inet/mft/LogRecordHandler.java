/*
 * Callback that LogRecordEvent.accept invokes with the event itself.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LogRecordHandler extends EventHandler {
    void handle(LogRecordEvent lre);
}
