/*
 * Callback an event handler implements to receive each ArgCommand2 it is given.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgCommand2Handler extends EventHandler {

    void handle(ArgCommand2 command);
}
