/*
 * Runnable that logs an email service configuration change on the owning failover service, then
 * passes the event's descriptor to that service's manager. Any exception goes to the service's
 * sync error log instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;

class EmailConfigUpdateTask implements Runnable {
   final EmailServiceConfigurationChangedEvent event;
   final FailoverService owner;

   EmailConfigUpdateTask(FailoverService service, EmailServiceConfigurationChangedEvent changedEvent) {
      owner = service;
      event = changedEvent;
   }

   public void run() {
      try {
         owner.logDebugEvent(event);
         owner.manager.setEmailServiceConfiguration(event.getDescriptor());
      } catch(Exception exception) {
         owner.logSyncError(exception);
      }
   }
}
