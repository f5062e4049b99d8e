/*
 * Handler contract receiving OffsetCommand2 requests through the single handleListing callback.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler extends EventHandler {

    void handleListing(OffsetCommand2 request);
}
