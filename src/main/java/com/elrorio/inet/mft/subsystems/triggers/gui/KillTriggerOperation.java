/*
 * Kills one trigger, identified by domain name and id, as a background task and reports the
 * outcome to a Listener. start stores the parameters before calling the inherited start, because
 * run reads them. Success ends in onCompleted and cancellation in onBroken. An error first opens
 * the error reporter with this object as its close listener, so onBroken arrives only after the
 * user closes that dialog.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class KillTriggerOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorDialog;
    private Listener listener;
    private String domainName;
    private long id;

    public KillTriggerOperation(BackgroundTaskView taskView, ErrorReporter errorDialog) {
        super(taskView);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * Closing the error dialog is the only path by which a failed run reaches the listener.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onBroken(this);
    }

    /**
     * The listener and domain name are checked for null; the id is taken as given.
     */
    public void start(Listener listener, String domainName, long id) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.id = id;
        start();
    }

    /**
     * Looks up the Manager registered under registryKey on each run and asks it to kill the
     * trigger in the stored domain.
     */
    @Override
    protected void run() throws Exception {
        ((Manager)Registry.get(registryKey)).killTrigger(domainName, id);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onBroken(this);
    }

    /**
     * The listener is not told here; it hears onBroken from onClose once the error dialog is
     * dismissed.
     */
    @Override
    protected void taskError(Exception e) {
        errorDialog.showError(e);
        errorDialog.show(this);
    }

    public interface Listener {

        void onCompleted(KillTriggerOperation operation);
        void onBroken(KillTriggerOperation operation);
    }

    private static final String registryKey = decode(xorChars(""));

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'S';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 'H';
                    break;
                case 1:
                    c ^= '<';
                    break;
                case 2:
                    c ^= '|';
                    break;
                case 3:
                    c ^= 27;
                    break;
                default:
                    c ^= 'S';
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
