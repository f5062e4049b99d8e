/*
 * Runnable that builds a manager configuration from a TransferRequest, then opens the owning
 * FailoverService's manager with it. It then pushes drivers, keys, search, viewer,
 * management-access and email settings and the domains, and logs that sync started. Whatever
 * happens, the manager is closed and the task is marked finished, and a thrown Throwable is logged
 * and kept. The finished flag and the failure are volatile and read through static accessors, so
 * another thread can poll for completion and then fetch the error.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.TransferRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;

public class ManagerStartTask
implements Runnable {
    private final TransferRequest connectionSettings;
    private final boolean shutdownWhenDone;
    private volatile boolean finished;
    private volatile Throwable failure;
    final FailoverService this$0;

    public ManagerStartTask(FailoverService domainHost, TransferRequest connectionSettings, boolean shutdownWhenDone) {
        this.this$0 = domainHost;
        this.connectionSettings = connectionSettings;
        this.shutdownWhenDone = shutdownWhenDone;
    }

    public void run() {
        try {
            ManagerConfiguration configuration = new ManagerConfiguration(this.connectionSettings.address.getHost(), this.connectionSettings.address.getPort(), this.connectionSettings.timeout, this.connectionSettings.username, this.connectionSettings.remotePath);
            FailoverService.access$1000(this.this$0, configuration);
            // The configuration goes through the FailoverService helper before the manager adopts
            // it and opens.
            this.this$0.manager.setConfiguration(configuration);
            this.this$0.manager.open();
            IPSubstitutor substitutor = this.connectionSettings.substitutor;
            boolean enabled = this.connectionSettings.enabled;
            this.this$0.pushDbDrivers();
            this.this$0.pushKeys();
            this.this$0.pushSearchingConfiguration();
            this.this$0.pushDocumentViewerConfiguration();
            this.this$0.pushManagementAccessConfiguration();
            this.this$0.pushEmailConfiguration();
            // The substitutor and enabled flag come from the request and are passed unchanged to
            // both this helper and pushDomains.
            FailoverService.access$700(this.this$0, substitutor, enabled);
            this.this$0.pushDomains(substitutor, enabled);
            this.this$0.logSyncStarted();
        }
        catch (Throwable e) {
            this.this$0.logSyncError(e);
            this.failure = e;
        }
        finally {
            this.this$0.manager.close();
            this.finished = true;
            this.closeIfRequested();
        }
    }

    /**
     * Runs after close and after finished is set; when shutdownWhenDone is true it calls
     * startManager on the owner.
     */
    private void closeIfRequested() {
        if (this.shutdownWhenDone) {
            this.this$0.startManager();
        }
    }

    static Throwable _access$000(ManagerStartTask task) {
        // Null unless run caught a Throwable.
        return task.failure;
    }

    static boolean _access$900(ManagerStartTask task) {
        return task.finished;
    }
}
