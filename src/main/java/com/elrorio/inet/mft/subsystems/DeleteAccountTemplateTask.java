/*
 * Runnable that logs an account-template-deleted event through its FailoverService and has the
 * service's manager delete the named template in the event's domain. Any exception is passed to
 * logSyncError instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;

class DeleteAccountTemplateTask implements Runnable {
    final AccountTemplateDeletedEvent event;
    final FailoverService host;

    DeleteAccountTemplateTask(FailoverService host, AccountTemplateDeletedEvent event) {
        this.host = host;
        this.event = event;
    }

    public void run() {
        try {
            host.logDebugEvent(this.event);
            host.manager.deleteAccountTemplate(this.event.getDomainName(), this.event.getTemplateName());
        } catch (Exception e) {
            host.logSyncError(e);
        }
    }
}
