/*
 * Handlers that receive each ArgumentCommand3 event through onArgumentCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgumentCommandHandler extends EventHandler {

    void onArgumentCommand(ArgumentCommand3 event);
}
