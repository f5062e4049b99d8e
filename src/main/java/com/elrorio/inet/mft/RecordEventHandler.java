/*
 * Event handler contract with a single method that receives a phone authentication request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RecordEventHandler extends EventHandler {
    void handleEvent(PhoneAuthenticationRequest request);
}
