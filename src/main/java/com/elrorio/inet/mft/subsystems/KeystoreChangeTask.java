/*
 * Runnable that logs a KeystoreChangedEvent at debug level through the FailoverService and then
 * hands the event's keys to the service's manager. Any exception is caught and logged as a sync
 * error, so run never throws it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.KeystoreChangedEvent;

class KeystoreChangeTask implements Runnable {

    final KeystoreChangedEvent event;
    final FailoverService service;

    KeystoreChangeTask(FailoverService failoverService, KeystoreChangedEvent event) {
        service = failoverService;
        this.event = event;
    }

    public void run() {
        try {
            service.logDebugEvent(event);
            service.manager.setKeys(event.getKeys());
        } catch (Exception ex) {
            service.logSyncError(ex);
        }
    }
}
