/*
 * Fetches statistics for one named domain in the background and hands them to a
 * DomainStatisticsListener. execute stores the listener and the domain name, then calls start. run
 * asks the Manager held in Registry under managerKey and keeps the result, which taskCompleted
 * then passes on. Cancellation reports onFailure at once. An error reports onFailure only once its
 * dialog closes, through onClose. managerKey is built once, when the class loads, by toKeyChars
 * followed by fromKeyChars.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class GetDomainStatisticsTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Set only by execute, yet read by every outcome hook and by onClose, so execute must run
     * before any of them.
     */
    private DomainStatisticsListener callback;

    private String domainName;

    /**
     * Written by run and read by taskCompleted, so it holds whatever the Manager returned,
     * including null.
     */
    private DomainStatistics statistics;


    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * Uses a BusyDialog as the progress view and an ErrorReporter, both tied to parentWindow.
     */
    public static GetDomainStatisticsTask create(Component parentWindow) {
        return new GetDomainStatisticsTask(
            new BusyDialog(parentWindow),
            new ErrorReporter(parentWindow)
        );
    }


    public GetDomainStatisticsTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Closing the error dialog is the point where an error reaches the callback, since taskError
     * does not call it.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        statistics = ((Manager) Registry.get(managerKey)).getDomainStatistics(domainName);
    }


    @Override
    protected void taskCompleted() {
        callback.onSuccess(this, statistics);
    }


    @Override
    protected void taskCancelled() {
        callback.onFailure(this);
    }


    @Override
    protected void taskError(Exception e) {
        // The callback is not told here; this task is passed to show as the dialog listener, and
        // failure is reported from onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(DomainStatisticsListener callback, String domainName) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(domainName);
        this.domainName = domainName;

        // The callback and the domain name are stored before start, so run and the hooks find them
        // set.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Only arrays shorter than two chars change, at index 0, using the same value as the
        // default branch of fromKeyChars; longer input passes through unchanged.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x30;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // This aliases the argument, so the loop rewrites the caller's array in place.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // The XOR value is chosen by position modulo 5; for example, index 7 takes case 2,
            // because 7 % 5 is 2.
            switch (i % 5) {
                case 0: {
                    key = 0x63;
                    break;
                }
                case 1: {
                    key = 0x02;
                    break;
                }
                case 2: {
                    key = 0x32;
                    break;
                }
                case 3: {
                    key = 0x43;
                    break;
                }
                default: {
                    key = 0x30;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // Interning returns the canonical String instance for these chars.
        return new String(decodedChars).intern();
    }
    

}
