package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler2 extends EventHandler
{
    /**
     * Status Event
     *
     * @param statusEvent Status Event
     */
    void handle(StatusEvent statusEvent);
}
