/*
 * Applies a single ServerManagementServiceConfiguration to the Manager and then stores it in the
 * Registry, reporting to a ServerConfigurationTaskListener. It has no create factory, so the
 * caller supplies the progress view and error reporter itself. execute checks and stores the
 * listener and configuration, then calls start. Success calls onOperationSucceeded. Cancellation
 * and a dismissed error dialog both call onOperationFailed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ServerConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorView;

    private ServerConfigurationTaskListener listener;
    private ServerManagementServiceConfiguration configuration;

    /**
     * Two Registry keys decoded at class load: index 1 locates the Manager, and index 0 is the
     * slot the new configuration is stored under.
     */
    private static final String[] keys = new String[]{
        decode(toChars("")),
        decode(toChars(""))
    };

    public ServerConfigurationTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * A closed error dialog is reported as a failed operation.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onOperationFailed(this);
    }

    public void execute(ServerConfigurationTaskListener listener, ServerManagementServiceConfiguration configuration) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(configuration);
        this.configuration = configuration;

        start();

    }

    /**
     * The Manager is updated before the Registry. If the Manager call throws, the Registry keeps
     * its previous configuration.
     */
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(keys[1]);
        manager.setServerManagementServiceConfiguration(configuration);

        Registry.set(keys[0], configuration);
    }

    protected void taskCompleted() {
        listener.onOperationSucceeded(this);
    }

    protected void taskCancelled() {
        listener.onOperationFailed(this);
    }

    /**
     * The error is shown with this task as listener, so the later dialog close goes through
     * onClose.
     */
    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * Only text shorter than two chars is changed, by XOR of its first char with 0x60.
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
        // Position i uses the key picked by i % 5; index 2 and index 7 both use key 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
