/*
 * Pushes a full set of server configuration objects to the Manager and mirrors each one into the
 * Registry, so later Registry lookups return the new values. A caller builds the task with a
 * progress view and an ErrorReporter, then calls execute. execute checks each of the ten arguments
 * for null, stores them in fields and then calls start; run reads only those fields.
 * BackgroundTask then ends in taskCompleted, taskCancelled or taskError. The first two forward to
 * the ItemTaskListener. taskError shows the error dialog, and closing that dialog is reported to
 * the listener as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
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
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

/**
 * Implements DetailedErrorDialog.Listener so the error dialog opened by taskError can report its
 * closing back to this task through onClose.
 */
public class ApplyConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    /**
     * Asserted non-null in the constructor, so taskError can always show failures through it.
     */
    private final ErrorReporter errorView;

    /**
     * Assigned only in execute, and every callback below dereferences it, so execute must run
     * before any completion, cancellation or dialog close can arrive.
     */
    private ItemTaskListener listener;

    /**
     * These fields hold the arguments of the most recent execute call and are read only by run.
     */
    private ServerManagementServiceConfiguration serverConfiguration;

    private WebServiceDescriptor webServiceDescriptor;
    private String[] dbDrivers;
    private EmailServiceDescriptor emailServiceDescriptor;
    private FailoverServiceConfiguration failoverConfiguration;
    private ManagementAccessServiceConfiguration managementAccessConfiguration;
    private DocumentViewerConfiguration documentViewerConfiguration;
    private SearchingServiceConfiguration searchingConfiguration;
    private DomainsAutoStart domainsAutoStart;


    /**
     * Registry keys, built once when the class loads by passing each constant through toChars and
     * decode. run uses all ten indices exactly once: index 6 looks up the Manager and the other
     * nine name the slots the new configurations are stored under.
     */
    private static final String[] keys = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * The view is handed to BackgroundTask; only the error reporter is kept here, and it must not
     * be null.
     */
    public ApplyConfigurationTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * Hides the dialog first, then reports the failed apply to the listener as a cancellation,
     * because the listener has no separate error callback.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void execute(ItemTaskListener listener, ServerManagementServiceConfiguration serverConfiguration,
                        WebServiceDescriptor webServiceDescriptor, String[] dbDrivers, EmailServiceDescriptor emailServiceDescriptor,
                        FailoverServiceConfiguration failoverConfiguration,
                        ManagementAccessServiceConfiguration managementAccessConfiguration,
                        DocumentViewerConfiguration documentViewerConfiguration, SearchingServiceConfiguration searchingConfiguration,
                        DomainsAutoStart domainsAutoStart) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serverConfiguration);
        this.serverConfiguration = serverConfiguration;

        Assert.notNull(webServiceDescriptor);
        this.webServiceDescriptor = webServiceDescriptor;

        Assert.notNull(dbDrivers);
        this.dbDrivers = dbDrivers;

        Assert.notNull(emailServiceDescriptor);
        this.emailServiceDescriptor = emailServiceDescriptor;

        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;

        Assert.notNull(managementAccessConfiguration);
        this.managementAccessConfiguration = managementAccessConfiguration;

        Assert.notNull(documentViewerConfiguration);
        this.documentViewerConfiguration = documentViewerConfiguration;

        Assert.notNull(searchingConfiguration);
        this.searchingConfiguration = searchingConfiguration;

        Assert.notNull(domainsAutoStart);
        this.domainsAutoStart = domainsAutoStart;

        // Called last, so every field is populated before run can read it.
        start();
    }

    /**
     * Applies each configuration to the Manager and then to the Registry, one pair at a time. An
     * exception from any call stops the sequence, and the pairs already applied are not rolled
     * back.
     */
    protected void run() throws Exception {
        int mode = OperationFlags.mode;
        // The Manager is fetched from the Registry on every run rather than cached, so the task
        // uses whatever instance is registered at that moment.
        Manager manager = (Manager) Registry.get(keys[6]);
        manager.setServerManagementServiceConfiguration(serverConfiguration);
        // Updated only after the Manager setter returns normally, so the Registry never holds a
        // value the Manager rejected with an exception.
        Registry.set(keys[0], serverConfiguration);

        manager.setWebServiceConfiguration(webServiceDescriptor);
        Registry.set(keys[7], webServiceDescriptor);

        manager.setDbDrivers(dbDrivers);
        Registry.set(keys[3], dbDrivers);

        manager.setEmailServiceConfiguration(emailServiceDescriptor);
        Registry.set(keys[4], emailServiceDescriptor);

        manager.setFailoverServiceConfiguration(failoverConfiguration);
        Registry.set(keys[8], failoverConfiguration);

        manager.setManagementAccessServiceConfiguration(managementAccessConfiguration);
        Registry.set(keys[5], managementAccessConfiguration);

        manager.setDocumentViewerConfiguration(documentViewerConfiguration);
        Registry.set(keys[2], documentViewerConfiguration);

        manager.setSearchingServiceConfiguration(searchingConfiguration);
        Registry.set(keys[9], searchingConfiguration);

        manager.setDomainsAutostart(domainsAutoStart);
        Registry.set(keys[1], domainsAutoStart);
        if (mode != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    /**
     * The error is set before show(this), so the dialog displays it and calls back onClose on this
     * task when dismissed.
     */
    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * Single-character input gets its first char XORed with 0x60 as an extra step before decode;
     * longer input is returned unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // The key cycles with period five over the index; for example position 7 gives 7 % 5 = 2,
        // which selects key 68.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded keys share one String object.
        return new String(chars).intern();
    }
}
