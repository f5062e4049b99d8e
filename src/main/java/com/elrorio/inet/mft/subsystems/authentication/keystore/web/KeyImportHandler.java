/*
 * Web key manager handler for requests that import a key.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyImportHandler extends EventHandler {

    void handle(KeyImportRequest request);
}
