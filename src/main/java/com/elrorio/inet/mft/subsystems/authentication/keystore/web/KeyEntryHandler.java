/*
 * Web key manager handler for requests about a single key entry.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyEntryHandler extends EventHandler {

    void handle(KeyEntryRequest request);
}
