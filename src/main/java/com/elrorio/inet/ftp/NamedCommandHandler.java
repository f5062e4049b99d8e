/*
 * Callback an event handler implements to receive each NamedCommand it is given.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NamedCommandHandler extends EventHandler {

    void handle(NamedCommand command);
}
