/*
 * Handler contract receiving UpperCaseCommand2 requests through the single handleStat callback.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StatEventHandler extends EventHandler {

    void handleStat(UpperCaseCommand2 request);
}
