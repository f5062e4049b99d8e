/*
 * Callback an event handler implements to receive each OffsetCommand it is given.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface OffsetCommandHandler extends EventHandler {

    void handle(OffsetCommand command);
}
