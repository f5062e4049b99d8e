/*
 * Event handler contract whose single method, handleStatus, receives an AccountsEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
    void handleStatus(AccountsEvent queueEvent);
}
