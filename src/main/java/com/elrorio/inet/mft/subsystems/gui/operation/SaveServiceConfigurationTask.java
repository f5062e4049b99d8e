/*
 * Saves one named service Configuration through the Manager and reports the result to a
 * ConfigurationListener. create builds the task with a BusyDialog and an ErrorReporter on a parent
 * component. execute validates and stores the listener, name and configuration, then calls start.
 * run passes them to the Manager looked up in the Registry. Unlike the server configuration tasks
 * here, it does not also write the value into the Registry. Success hands back the saved object,
 * while cancellation and a closed error dialog call onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class SaveServiceConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    private ConfigurationListener listener;
    private String name;
    /**
     * The same instance is sent to the Manager in run and handed back to the listener in
     * taskCompleted.
     */
    private Configuration configuration;

    /**
     * Registry key of the Manager, decoded once at class load.
     */
    private static final String managerKey = decode(toChars(""));

    public static SaveServiceConfigurationTask create(Component parent) {
        return new SaveServiceConfigurationTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public SaveServiceConfigurationTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * Closing the error dialog reports the failed save as a cancellation.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void execute(ConfigurationListener listener, String name, Configuration configuration) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(configuration);

        this.configuration = configuration;

        start();
    }

    /**
     * Only the Manager is updated here. A caller that relies on a Registry copy of this
     * configuration does not get one from this task.
     */
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        manager.setServiceConfiguration(name, configuration);
    }

    protected void taskCompleted() {
        // Passing the configuration back lets the listener update its view with what was saved,
        // without a further fetch.
        listener.onCompleted(this, configuration);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * A one-char string gets its first char XORed with 0x6b before decode runs.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // The key rotates through five values by index, so i = 6 maps to 6 % 5 = 1 and key 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
