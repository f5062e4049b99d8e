/*
 * Sets a domain's description through the management service in the background and reports the
 * outcome to a listener. create builds a busy dialog and an error reporter on one parent
 * component. launch stores the listener, domain and description, then calls start. The base class
 * then runs run and calls taskCompleted, taskCancelled or taskError. Success calls onCompleted. A
 * cancel, or closing the error dialog after a failure, calls onCancelled. The callbacks need the
 * listener that only launch sets, so launch must come before the task can report anything.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class SetDomainDescriptionTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorView;
    private SetDomainDescriptionListener listener;
    private String domain;
    private String description;

    /**
     * Both the busy view and the error reporter use root as their parent, so they appear over the
     * same window.
     */
    public static SetDomainDescriptionTask create(Component root) {
        BackgroundTaskView view = new BusyDialog(root);
        return new SetDomainDescriptionTask(view, new ErrorReporter(root));
    }

    public SetDomainDescriptionTask(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorView = errorReporter;
    }

    /**
     * Closing the error dialog reports the task as cancelled, because the listener has no failure
     * callback.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Each argument must be non-null, including the description. The checks run before start, so
     * no service call is made on bad input.
     */
    public void launch(SetDomainDescriptionListener listener, String domain, String description) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(description);
        this.description = description;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The manager is fetched from the registry on each run. The description is then sent for
        // the stored domain.
        Manager manager = (Manager) Registry.get(managerKey);
        manager.setDomainDescription(domain, description);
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
    protected void taskError(Exception exception) {
        // The exception goes to the error reporter, not to the listener. Passing this makes
        // onClose run when the dialog closes.
        errorView.setError(exception);
        errorView.show(this);
    }

    /**
     * Registry key for the manager, computed once when the class loads.
     */
    private static final String managerKey = decode(toChars(""));

    // XOR-decodes the characters in place with a fixed five-value key
    private static String decode(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        // The value applied depends on the position modulo 5, so the pattern repeats every five
        // characters. The result is interned.
        for (int j = 0; (i = i) > j; j++)
            switch (j % 5) {
                case 0:
                    buffer[j] ^= '\t';
                    break;

                case 1:
                    buffer[j] ^= 'L';
                    break;

                case 2:
                    buffer[j] ^= 'l';
                    break;

                case 3:
                    buffer[j] ^= 'J';
                    break;

                default:
                    buffer[j] ^= 'q';
                    break;
            }

        return (new String(buffer)).intern();
    }

    /**
     * When the string has fewer than two characters, its first character is XORed with the same
     * value that decode's default branch uses.
     */
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'q';
        return chars;
    }

}
