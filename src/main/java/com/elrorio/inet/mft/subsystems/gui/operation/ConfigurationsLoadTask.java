/*
 * Loads the server's configuration sections in one background pass and publishes each into the
 * shared Registry. A caller gets a task from create, which parents a BusyDialog and an
 * ErrorReporter to one owner component, or passes its own view, then calls execute with a
 * listener. run takes the Manager from the Registry, asks it for eleven sections in turn and
 * stores each under its own key. Success reports completed and cancellation reports cancelled. An
 * error opens the reporter, and closing the reporter comes back through onClose, which also
 * reports cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.util.Set;

public class ConfigurationsLoadTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    /**
     * Final and checked non-null in the constructor, so taskError can always use it.
     */
    private final ErrorReporter errorPresenter;
    /**
     * Set only by execute; onClose and the task* callbacks dereference it, so execute must be
     * called before any of them can fire.
     */
    private ConfigurationsLoadListener listener;

    /**
     * Both the busy view and the error reporter share the same owner, so they appear over the same
     * window.
     */
    public static ConfigurationsLoadTask create(Component owner) {
        return new ConfigurationsLoadTask(
                new BusyDialog(owner),
                new ErrorReporter(owner));
    }

    public ConfigurationsLoadTask(BackgroundTaskView view, ErrorReporter errorPresenter) {
        super(view);
        Assert.notNull(errorPresenter);
        this.errorPresenter = errorPresenter;
    }

    /**
     * Reached when the user dismisses the error reporter; hiding it and then reporting cancelled
     * means a failed load ends for the listener the same way a cancel does.
     */
    @Override
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.cancelled(this);
    }

    public void execute(ConfigurationsLoadListener listener) {
        Assert.notNull(listener);
        // Stored before start() so the listener is already in place when a completion callback
        // arrives.
        this.listener = listener;
        start();
    }

    @Override
    protected void run() throws Exception {
        int i = ServiceUpdateTask.stopRequested;
        // Index 6 holds the Manager; each of the other eleven indexes pairs with one section
        // below. The pairing comes from the indexes used here, not from the array's order.
        Manager manager = (Manager) Registry.get(lookupKeys[6]);

        // Each section is stored as soon as it is fetched. If a getter throws partway, the
        // sections fetched so far stay in the Registry and the later ones keep their old values.
        ServerManagementServiceConfiguration smSc = manager.getServerManagementServiceConfiguration();
        Registry.set(lookupKeys[11], smSc);

        ManagementAccessServiceConfiguration maSc = manager.getManagementAccessServiceConfiguration();
        Registry.set(lookupKeys[8], maSc);

        Set admins = manager.getAdministrators();
        Registry.set(lookupKeys[1], admins);

        WebServiceDescriptor wsConfig = manager.getWebServiceConfiguration();
        Registry.set(lookupKeys[7], wsConfig);

        String[] dbDrivers = manager.getDbDrivers();
        Registry.set(lookupKeys[3], dbDrivers);

        EmailServiceDescriptor emailService = manager.getEmailServiceConfiguration();
        Registry.set(lookupKeys[10], emailService);

        FailoverServiceConfiguration failoverService = manager.getFailoverServiceConfiguration();
        Registry.set(lookupKeys[0], failoverService);

        DocumentViewerConfiguration docViewer = manager.getDocumentViewerConfiguration();
        Registry.set(lookupKeys[9], docViewer);

        SearchingServiceConfiguration searchingService = manager.getSearchingServiceConfiguration();
        Registry.set(lookupKeys[5], searchingService);

        DomainsAutoStart domainsAs = manager.getDomainsAutostart();
        Registry.set(lookupKeys[2], domainsAs);

        JmxServiceConfiguration jmxSc = manager.getJmxServiceConfiguration();
        Registry.set(lookupKeys[4], jmxSc);
        if (AbstractEvent.flipped) {
            ++i;
            ServiceUpdateTask.stopRequested = i;
        }
    }

    @Override
    protected void taskCompleted() {
        listener.completed(this);
    }

    @Override
    protected void taskCancelled() {
        listener.cancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        // The listener is not called on this path; it hears of the failure only through onClose
        // when the reporter is dismissed.
        errorPresenter.setError(e);
        errorPresenter.show(this);
    }
    /**
     * Twelve keys, built once when the class is initialised. Each entry runs through toKeyChars
     * and then fromKeyChars.
     */
    private static final String[] lookupKeys = {fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars("")),
                fromKeyChars(toKeyChars(""))};

    // Registry keys are stored XOR-encoded and decoded once at class load.
    private static char[] toKeyChars(String value) {
        // Only a one-character value is changed, XORed with the same constant that getKeyChar
        // returns for its default case. Longer values come back as their plain char array.
        char[] sourceChars = value.toCharArray();
        if (sourceChars.length < 2) {
            sourceChars[0] = (char) (sourceChars[0] ^ 0x46);
        }
        return sourceChars;

    }

    private static String fromKeyChars(char[] keyChars) {
        // encoded is the caller's array, not a copy, so the XOR alters it in place. intern()
        // returns the pooled String, so equal keys share one instance.
        char[] encoded = keyChars;
        int idx = 0;
        for (int l = encoded.length; idx < l; idx++) {
            encoded[idx] ^= getKeyChar(idx);
        }
        return new String(encoded).intern();

    }

    /**
     * The mask repeats every five positions; for example index 7 gives 7 % 5 = 2 and so the case 2
     * value, the same as index 2.
     */
    private static int getKeyChar(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x1e;
            case 1:
                return 0xe;
            case 2:
                return 0x65;
            case 3:
                return 0x79;
            default:
                return 0x46;

        }

    }
}
