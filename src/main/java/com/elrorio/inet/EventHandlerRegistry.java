/*
 * EventHandler that also accepts RouteEvent objects through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EventHandlerRegistry extends EventHandler {

    void handle(RouteEvent pending);
}
