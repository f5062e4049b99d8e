/*
 * Runnable that logs a drop-zone deletion event and then deletes that zone through the host's
 * manager under the context's name. Any exception goes to the host's sync error log instead of
 * escaping.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.util.event.EventContext;

class DropZoneDeletedTask implements Runnable {

  final DropZoneDeletedEvent event;
  final EventContext context;
  final FailoverService host;

  DropZoneDeletedTask(FailoverService host, DropZoneDeletedEvent event, EventContext context) {
    this.host = host;
    this.event = event;
    this.context = context;
  }

  public void run() {
    try {
      host.logDebugEvent(event);
      host.manager.deleteDropZone(context.getName(), event.getZoneName());
    } catch (Exception ex) {
      host.logSyncError(ex);
    }
  }
}
