/*
 * Handler contract that receives FileDataMessage events through handle.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface FileDataMessageHandler extends EventHandler {

    void handle(FileDataMessage event);
}
