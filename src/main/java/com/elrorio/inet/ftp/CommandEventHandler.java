/*
 * Event handler that receives OptionalArgCommand instances through handleResponse.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler extends EventHandler {

    void handleResponse(OptionalArgCommand response);
}
