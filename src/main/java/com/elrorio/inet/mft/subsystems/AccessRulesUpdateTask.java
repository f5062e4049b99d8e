/*
 * Runnable that applies an IP access rules update to the owning failover service. It logs the
 * event, hands the event's domain name and rules to the service's manager, and reports any
 * exception through the service's sync error log instead of throwing it out of run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;

class AccessRulesUpdateTask implements Runnable {
   final IPAccessRulesUpdatedEvent event;
   final FailoverService owner;

   AccessRulesUpdateTask(FailoverService service, IPAccessRulesUpdatedEvent updated) {
        owner = service;
        event = updated;
   }

   public void run() {
        try {
           owner.logDebugEvent(event);
           owner.manager.setAccessRules(event.getDomainName(), event.getRules());
        } catch (Exception exception) {
           owner.logSyncError(exception);
        }
   }
}
