/*
 * Callback contract for receivers of StringArgumentMessage events through the event system.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringArgumentHandler extends EventHandler {

    void handle(StringArgumentMessage e);
}
