/*
 * Runnable that logs a group-deletion event through the FailoverService, then has its manager
 * delete the group by domain and group name, and routes any exception to logSyncError so none
 * escapes the thread.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.GroupDeletedEvent;

class GroupDeletionTask implements Runnable {

    final FailoverService domainHost;
    final GroupDeletedEvent event;

    GroupDeletionTask(FailoverService domainHost, GroupDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    /** {@inheritDoc} */
    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteGroup(event.getDomainName(), event.getGroupName());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }

}
