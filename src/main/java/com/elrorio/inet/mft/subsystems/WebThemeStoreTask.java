/*
 * Runnable that logs a web theme update, then stores the theme through the host's manager under
 * the captured event context's name; any exception goes to host.logSyncError instead of escaping
 * run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.WebThemeUpdatedEvent;
import com.elrorio.util.event.EventContext;

class WebThemeStoreTask implements Runnable {
  final FailoverService host;

  final WebThemeUpdatedEvent event;

  final EventContext context;

  WebThemeStoreTask(FailoverService host, WebThemeUpdatedEvent event, EventContext context) {
    this.host = host;
    this.event = event;
    this.context = context;
  }
  public void run() {
    try {
      host.logDebugEvent(event);
      host.manager.storeWebTheme(this.context.getName(), event.getTheme());
    } catch (Exception e) {
      host.logSyncError(e);
    }
  }
}
