/*
 * Applies a whole set of service changes for one service name through the Manager in four ordered
 * phases, then notifies a ServiceEventListener. updateServices stores the listener, name, old and
 * new descriptor arrays, configurations and the start flag, then calls start(). run() deletes
 * every old service, sets each configuration, adds every new service and, when startAfterUpdate is
 * true, starts them. Each phase reads ServiceUpdateTask.stopRequested once on entry. Any exception
 * ends run() at that point and skips the later phases.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

/**
 * Task that sends a number of requests required to apply new
 * services configuration to the management server.
 */
public class ServicesUpdateTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private ServiceEventListener listener;
    private String serviceName;
    private ServiceDescriptor[] oldServices;
    private ServiceDescriptor[] newServices;
    private Configuration[] configurations;
    /**
     * When false, startServices returns before touching the Manager, so new services are added but
     * left unstarted.
     */
    private boolean startAfterUpdate;

    private static final String registryKey = decodeKey(keyChars(""));

    public static ServicesUpdateTask create(Component parentComponent) {
        return new ServicesUpdateTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public ServicesUpdateTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onCancelled(this);
    }

    /**
     * The arrays themselves must be non-null but may be empty, in which case their phase does
     * nothing; null elements inside the descriptor arrays are allowed and skipped later.
     */
    public void updateServices(ServiceEventListener listener, String serviceName,
                               ServiceDescriptor[] oldServices, ServiceDescriptor[] newServices,
                               Configuration[] configurations, boolean startAfterUpdate) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;

        Assert.notNull(oldServices);
        this.oldServices = oldServices;

        Assert.notNull(newServices);
        this.newServices = newServices;

        Assert.notNull(configurations);
        this.configurations = configurations;

        this.startAfterUpdate = startAfterUpdate;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);

        // Deleting comes first so old services are gone before configurations are set and
        // replacements added; starting comes last because it needs the added services.
        deleteServices(manager);
        setConfigurations(manager);
        addServices(manager);
        startServices(manager);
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
     * stopRequested is copied once before the loop, so a change during the loop is not seen until
     * the next phase. If it is nonzero on entry, only the first element is handled: with three old
     * services and stopRequested = 1, just oldServices[0] is deleted.
     */
    private void deleteServices(Manager manager) throws Exception {
        int stopRequested = ServiceUpdateTask.stopRequested;
        for (ServiceDescriptor service : oldServices) {
            if (service != null) {
                manager.deleteService(serviceName, service);
            }

            if (stopRequested != 0) {
                break;
            }
        }
    }

    /**
     * Every configuration is sent, in array order, under the same stop rule: a nonzero flag on
     * entry limits the phase to the first configuration.
     */
    private void setConfigurations(Manager manager) throws Exception {
        int stopRequested = ServiceUpdateTask.stopRequested;
        for (Configuration configuration : configurations) {
            manager.setServiceConfiguration(serviceName, configuration);

            if (stopRequested != 0) {
                break;
            }
        }
    }

    /**
     * Null entries are skipped but still count as the first element, so with a nonzero flag and
     * newServices[0] null, this phase adds nothing.
     */
    private void addServices(Manager manager) throws Exception {
        int stopRequested = ServiceUpdateTask.stopRequested;
        for (ServiceDescriptor service : newServices) {
            if (service != null) {
                manager.addService(serviceName, service);
            }

            if (stopRequested != 0) {
                break;
            }
        }
    }

    /**
     * The flag is read before the startAfterUpdate check, and the loop walks the same newServices
     * array as addServices, so it starts the services that phase added.
     */
    private void startServices(Manager manager) throws Exception {
        int stopRequested = ServiceUpdateTask.stopRequested;
        if (!startAfterUpdate) {
            return;
        }

        for (ServiceDescriptor service : newServices) {
            if (service != null) {
                manager.startService(serviceName, service);
            }

            if (stopRequested != 0) {
                break;
            }
        }
    }

    /**
     * Input shorter than two characters has its first character XORed with 0x3f; two or more
     * characters pass through unchanged.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x3f;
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
            // The mask is chosen by index % 5; index 3 uses 31 and index 13 (13 % 5 = 3) uses it
            // again. Since XOR with a fixed mask cancels, the same pass restores the input.
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 63;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() makes the key the canonical String instance for its content.
        return new String(chars).intern();
    }
}
