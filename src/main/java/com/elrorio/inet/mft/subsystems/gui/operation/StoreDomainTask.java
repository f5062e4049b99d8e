/*
 * Stores a domain descriptor through the Manager from the Registry, then starts the domain's
 * non-transport services one by one, all inside run. create wires a BusyDialog and an
 * ErrorReporter to one parent component. launch stores the listener and the descriptor and starts
 * the task. On completion the listener receives the stored descriptor along with the task, and
 * cancellation also goes to the listener. An error is reported and shown with this task as the
 * dialog listener, and closing that dialog counts as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class StoreDomainTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;

    private DomainListener listener;

    /**
     * The same object is sent to storeDomain, walked for its services, and handed back in
     * onCompleted.
     */
    private DomainDescriptor domain;

    public static StoreDomainTask create(Component parentComponent) {
        return new StoreDomainTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public StoreDomainTask(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void launch(DomainListener listener, DomainDescriptor domain) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domain);
        this.domain = domain;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        manager.storeDomain(domain);
        // Services start only after storeDomain returns. If storing throws, no service is started,
        // and an exception from any startService call skips the services after it.
        startServices(manager);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this, domain);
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

    // Starts every non-transport service of the stored domain
    private void startServices(Manager manager) throws Exception {
        // The flag is read once into a local before the loop, so a value set while services are
        // starting does not change this loop.
        int stopRequested = ServiceUpdateTask.stopRequested;
        ServiceDescriptor[] descriptors = domain.getServiceDescriptors();
        for (int i = 0, n = descriptors.length; i < n; i++) {
            ServiceDescriptor serviceDescriptor = descriptors[i];
            // TransportServiceDescriptor entries are skipped but still count as a loop step for
            // the stop check below.
            if (!(serviceDescriptor instanceof TransportServiceDescriptor))
                manager.startService(domain.getName(), serviceDescriptor);
            // With a nonzero snapshot the loop ends after the first descriptor. For example, with
            // descriptors [A, B] and stopRequested equal to 1, at most A is started.
            if (stopRequested != 0)
                break;
        }
    }

    private static char[] xorChars(String managerKey) {
        char[] chars = managerKey.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x7f);
        return chars;
    }

    private static final String managerKey = decodeString(xorChars(""));

    // XORs each char with a key that cycles through five values
    private static String decodeString(char[] ca) {
        for (int i = 0, n = ca.length; i < n; i++) {
            int j = ca[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 127
                    : 56 : 29
                    : 48
                    : 18);
            ca[i] = (char) j;
        }
        return new String(ca).intern();
    }

}
