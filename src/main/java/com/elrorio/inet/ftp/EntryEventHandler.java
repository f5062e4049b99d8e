/*
 * Callback contract for receiving each RangeRetrieveEvent dispatched to this handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EntryEventHandler extends EventHandler {
   void handle(RangeRetrieveEvent e);
}
