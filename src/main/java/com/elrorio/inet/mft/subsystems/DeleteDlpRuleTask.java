/*
 * Deletes one rule as a Runnable. It logs the event at debug level through the FailoverService,
 * then asks its manager to delete the rule named by the event under the context's name. Any
 * exception from either step goes to logSyncError and does not escape run, so an executor running
 * this task never sees the failure.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DlpRuleDeletedEvent;
import com.elrorio.util.event.EventContext;

class DeleteDlpRuleTask implements Runnable {
    final DlpRuleDeletedEvent event;
    final EventContext context;
    final FailoverService domainHost;

    DeleteDlpRuleTask(FailoverService domainHost, DlpRuleDeletedEvent event, EventContext context) {
        this.domainHost = domainHost;
        this.event = event;
        this.context = context;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteDlpRule(context.getName(), event.getRuleName());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
