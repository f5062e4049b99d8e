package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * SystemCommand.accept casts its handler to this type and calls visit.
 */
public interface SystemCommandListener extends EventHandler {

    void visit(SystemCommand event);
}
