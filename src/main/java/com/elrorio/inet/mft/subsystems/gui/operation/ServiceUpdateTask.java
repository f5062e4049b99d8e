/*
 * Replaces one service through the Manager in three steps, then notifies a DomainEventListener.
 * updateService stores the listener, service name and optional old and new descriptors, then calls
 * start(); run() deletes the old service, adds the new one and starts it, in that order. A null
 * old descriptor skips the delete, and a null new descriptor skips both add and start. An
 * exception in any step ends run() there and goes to taskError. The static stopRequested flag is
 * read by ServicesUpdateTask.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ServiceUpdateTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private DomainEventListener listener;
    private String serviceName;
    private ServiceDescriptor oldService;
    private ServiceDescriptor newService;
    /**
     * Shared, unsynchronised flag read by ServicesUpdateTask; a nonzero value makes its loops stop
     * after the current element.
     */
    public static int stopRequested;

    /**
     * Manager lookup key, derived once at class load from keyChars and decodeKey.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public static ServiceUpdateTask create(Component parentComponent) {
        return new ServiceUpdateTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public ServiceUpdateTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * A failure is passed to the listener as onCancelled once its dialog is closed, the same call
     * a cancellation makes.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Only the listener and service name are asserted; either descriptor may be null. Both null
     * makes run() call nothing on the Manager and still complete normally.
     */
    public void updateService(DomainEventListener listener, String serviceName,
                              ServiceDescriptor oldService, ServiceDescriptor newService) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.oldService = oldService;
        this.newService = newService;
        
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // The order matters: the old descriptor is deleted before the new one is added, so adding
        // never runs next to the old entry. If deleteService throws, the new service is neither
        // added nor started.
        deleteService(manager);
        addService(manager);
        startService(manager);
    }
    
    private void deleteService(Manager manager) throws Manager.ManagerException {
        if (oldService != null) {
            manager.deleteService(serviceName, oldService);
        }
    }
    
    private void addService(Manager manager) throws Manager.ManagerException {
        if (newService != null) {
            manager.addService(serviceName, newService);
        }
    }
    
    /**
     * Guarded by the same null check as addService, so starting happens only for a descriptor that
     * was just added in this run.
     */
    private void startService(Manager manager) throws Manager.ManagerException {
        if (newService != null) {
            manager.startService(serviceName, newService);
        }
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Input shorter than two characters has its first character XORed with 0x7d; longer input
     * passes through unchanged.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x7d;
        }
        return cs;
    }

    // Restores the masked registry key.
    private static String decodeKey(char[] cs) {
        int length = cs.length;
        char[] chars = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int mask;
            // The mask follows index % 5; indices 1 and 2 share mask 21, so index 7 (7 % 5 = 2)
            // also uses 21. XOR with the same mask cancels, so the pass is its own inverse.
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 125;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() returns the canonical String instance for the key.
        return new String(chars).intern();
    }
    
}
