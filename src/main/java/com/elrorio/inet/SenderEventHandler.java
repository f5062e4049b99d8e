/*
 * Event handler interface that receives TargetEvent2 events through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SenderEventHandler extends EventHandler {

    void onEvent(TargetEvent2 evt);
}
