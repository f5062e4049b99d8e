/*
 * Web key manager handler for refresh requests that follow a key deletion.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyDeleteEventHandler extends EventHandler {

    void handle(KeyStoreRefreshRequest request);
}
