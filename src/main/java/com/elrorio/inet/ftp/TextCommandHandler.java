/*
 * An event handler that receives a TextCommand through its single handle method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TextCommandHandler extends EventHandler {

    void handle(TextCommand textCommand);
}
