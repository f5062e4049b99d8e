/*
 * An EventHandler whose single callback, handleHelp, receives a ReplyEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface HelpRequestListener extends EventHandler {

    void handleHelp(ReplyEvent event);
}
