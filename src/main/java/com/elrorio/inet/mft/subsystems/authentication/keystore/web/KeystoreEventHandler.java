/*
 * Contract for handlers of key file upload requests, bound through the event framework.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeystoreEventHandler extends EventHandler {

    void handle(KeyFileUploadRequest request);
}
