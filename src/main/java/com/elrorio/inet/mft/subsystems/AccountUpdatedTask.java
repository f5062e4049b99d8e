/*
 * Runnable that logs an account update event and then stores the updated account for its domain
 * through the failover service's manager; any exception is logged as a sync error, so none escapes
 * run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;

class AccountUpdatedTask implements Runnable {
    final AccountUpdatedEvent event;
    final FailoverService domainHost;

    AccountUpdatedTask(FailoverService domainHost, AccountUpdatedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.storeAccount(event.getDomainName(), event.getAccount());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
