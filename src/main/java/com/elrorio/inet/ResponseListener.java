package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implement this listener to receive response events.
 */
public interface ResponseListener extends EventHandler {

    /**
     * Receives a response event.
     * @param e response event
     */
    void onResponse(NamedEvent e);
}
