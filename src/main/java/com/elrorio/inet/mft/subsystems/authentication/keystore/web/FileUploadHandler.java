/*
 * Web key manager handler for requests that upload a keystore file.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface FileUploadHandler extends EventHandler {

    void handle(KeyStoreFileUploadRequest request);
}
