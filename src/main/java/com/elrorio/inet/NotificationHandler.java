/*
 * Event handler contract that receives key store events through handleNotification.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NotificationHandler extends EventHandler {
  void handleNotification(KeyStoreEvent event);
}
