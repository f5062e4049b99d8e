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
         FailoverService.recordEmailConfigurationChange(owner, event);
         owner.manager.setEmailServiceConfiguration(event.getDescriptor());
      } catch(Exception exception) {
         FailoverService.eventLogNonFatal(owner, exception);
      }
   }
}
