/*
 * Loads the trigger states of one domain as a background task and reports the outcome to a
 * Listener. start(listener, domain) stores both arguments and then starts the task. run asks the
 * Manager in the Registry for the states and keeps them in a field, which taskCompleted hands to
 * onCompleted. Both a cancel and closing the error dialog shown after a failure end in onBroken.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ReloadTriggerStatesOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorDialog;
    /**
     * Set only by start(listener, domain). Every callback reads it, so it must be called before
     * the task can finish.
     */
    private Listener listener;
    private String domainName;
    private TriggerState states[];
    private static final String registryKey = decode(toXorChars(""));

    public ReloadTriggerStatesOperation(BackgroundTaskView view, ErrorReporter errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * Closing the error dialog counts as a broken run, so the listener hears of it only after the
     * user has seen the error.
     */
    public void onClose(DetailedErrorDialog source) {
        source.hide();
        listener.onBroken(this);
    }

    public void start(Listener listener1, String domainName1) {
        Assert.notNull(listener1);
        listener = listener1;
        Assert.notNull(domainName1);
        domainName = domainName1;
        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // The result is kept in a field because taskCompleted, not run, passes it on.
        states = manager.getTriggerStates(domainName);
    }

    protected void taskCompleted() {
        listener.onCompleted(this, states);
    }

    protected void taskCancelled() {
        listener.onBroken(this);
    }

    protected void taskError(Exception e) {
        // The dialog is shown with this object as its listener, so its close arrives in onClose.
        errorDialog.report(e);
        errorDialog.show(this);
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] ^= (char) key;
        }

        return (new String(chars)).intern();
    }

    public static interface Listener {

        void onCompleted(ReloadTriggerStatesOperation reloadtriggerstatesoperation, TriggerState states[]);

        void onBroken(ReloadTriggerStatesOperation reloadtriggerstatesoperation);
    }
}
