/*
 * Callback interface that receives UpperCaseCommand values through handleEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface UpperCaseEventHandler extends EventHandler {

    void handleEvent(UpperCaseCommand event);
}
