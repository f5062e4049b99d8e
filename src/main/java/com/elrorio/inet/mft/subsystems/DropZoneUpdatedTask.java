/*
 * Runnable that logs a drop-zone update event and then stores its zone descriptor through the
 * host's manager under the context's name. Any exception goes to the host's sync error log.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.util.event.EventContext;

class DropZoneUpdatedTask implements Runnable {

  final DropZoneUpdatedEvent event;
  final EventContext context;
  final FailoverService host;

  DropZoneUpdatedTask(FailoverService host, DropZoneUpdatedEvent event, EventContext context) {
    this.host = host;
    this.event = event;
    this.context = context;
  }

  public void run() {
    try {
      host.logDebugEvent(event);
      host.manager.storeDropZone(context.getName(), event.getZoneDescriptor());
    } catch (Exception ex) {
      host.logSyncError(ex);
    }
  }
}
