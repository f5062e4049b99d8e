/*
 * EventHandler that also accepts ResponseEvent objects through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface WorkEventHandler extends EventHandler {

    void handle(ResponseEvent event);
}
