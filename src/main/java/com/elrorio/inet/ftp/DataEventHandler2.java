/*
 * Callback that receives an AddressCommand; FtpDataChannelHandler implements it to store an active
 * connector.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler2 extends EventHandler {

    void handleActivePort(AddressCommand command);
}
