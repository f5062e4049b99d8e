/*
 * Callback an event handler implements to receive each FtpReply event it is given.
 */
package com.elrorio.inet.ftp.a;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler extends EventHandler {

    void handle(FtpReply event);
}
