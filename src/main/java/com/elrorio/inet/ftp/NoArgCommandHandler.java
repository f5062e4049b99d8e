/*
 * Callback an event handler implements to receive each NoArgCommand it is given.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoArgCommandHandler extends EventHandler {

    void handle(NoArgCommand command);
}
