/*
 * Runnable that first logs its account-deleted event through the FailoverService at debug level,
 * then asks that host's manager to delete the account named by the event's domain name and login.
 * Any exception from either step goes to logSyncError and does not escape run, so the thread
 * running the task keeps going.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.AccountDeletedEvent;

class AccountDeletionTask implements Runnable {

    final AccountDeletedEvent event;
    final FailoverService domainHost;

    AccountDeletionTask(FailoverService domainHost, AccountDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteAccount(event.getDomainName(), event.getLogin());
        } catch (Exception exception) {
            domainHost.logSyncError(exception);
        }
    }

}
