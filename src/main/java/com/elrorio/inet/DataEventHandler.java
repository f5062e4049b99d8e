/*
 * Event handler that receives a ResultEvent through its single callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler extends EventHandler {
    
    void handle(ResultEvent result);
    
}
