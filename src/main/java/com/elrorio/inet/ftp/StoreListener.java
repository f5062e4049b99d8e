/*
 * Callback interface that receives StringCommand3 values through onStoreEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StoreListener extends EventHandler {

    void onStoreEvent(StringCommand3 event);
}
