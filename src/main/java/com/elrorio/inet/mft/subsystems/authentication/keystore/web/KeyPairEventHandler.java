/*
 * Web key manager handler for basic key pair requests.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyPairEventHandler extends EventHandler {

    void handle(KeyStoreBasicRequest request);
}
