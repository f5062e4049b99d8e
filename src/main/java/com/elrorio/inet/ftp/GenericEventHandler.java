/*
 * An EventHandler with a single callback, onEvent, taking any GenericEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface GenericEventHandler extends EventHandler {

    void onEvent(GenericEvent event);
}
