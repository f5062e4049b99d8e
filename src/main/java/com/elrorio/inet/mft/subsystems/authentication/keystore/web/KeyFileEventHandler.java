/*
 * Web key manager handler for requests that list keystore files.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyFileEventHandler extends EventHandler {

    void handle(KeyStoreListRequest request);
}
