/*
 * Deletes a user account within a domain on a background task by calling the Manager service found
 * in the Registry. The caller calls create or the constructor, then execute, which checks and
 * stores the listener, user name and domain before start runs the deletion. On success the
 * listener gets onStart. A cancel, or closing the error dialog shown after a failure, sends onEnd
 * instead.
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

public class DeleteAccountTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    /**
     * Builds a task with a BusyDialog for progress and an ErrorReporter for failures, both
     * attached to the given parent.
     */
    public static DeleteAccountTask create(Component parent){
        return new DeleteAccountTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    private final ErrorReporter errorHandler;
    private DeleteAccountCallback listener;
    private String userName;
    private String domainName;

    /**
     * Requires a non-null error reporter. The listener is set only by execute, so execute must run
     * before any callback.
     */
    public DeleteAccountTask(BackgroundTaskView view, ErrorReporter errorHandler){
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Runs when the error dialog is closed. It hides the dialog and ends through onEnd, the same
     * path as a cancel.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onEnd(this);
    }

    /**
     * Null checks run before start, so a missing argument stops the call before any background
     * work begins.
     */
    public void execute(DeleteAccountCallback listener, String userName, String domain){
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(userName);
        this.userName = userName;
        Assert.notNull(domain);
        this.domainName = domain;
        start();
    }

    /**
     * Passes the user name first and then the domain to Manager.deleteAccount. Exceptions
     * propagate to the BackgroundTask base.
     */
    protected void run()
            throws Exception {
        ((Manager) Registry.get(managerKey)).deleteAccount(userName, domainName);
    }

    /**
     * A successful deletion is reported through onStart, not onEnd.
     */
    protected void taskCompleted() {
        listener.onStart(this);
    }

    protected void taskCancelled() {
        listener.onEnd(this);
    }

    /**
     * Keeps the exception and opens the error dialog with this task as its listener, so onClose
     * runs once the user dismisses it.
     */
    protected void taskError(Exception e) {
        errorHandler.setError(e);
        errorHandler.show(this);
    }

    // Registry key of the Manager service, stored encoded
    private static final String managerKey = xorDecode(toXorChars(""));    

    /**
     * Splits the string into chars. A one-char array gets its first char XORed with 44 before
     * xorDecode runs.
     */
    static private char[] toXorChars(String string) {
                char[] xorChars = string.toCharArray();
                if(xorChars.length < 2) {
                   xorChars[0]= (char) (xorChars[0] ^ 44);
                }
                return xorChars;
            }

    /**
     * XORs each char in place using its index mod 5 to choose the key: 57, 57, 73, 111, then 44.
     * Index 6 maps to slot 1 and so uses 57. The decoded text is interned.
     */
    static private String xorDecode(char[] xorChars) {
                for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {                                    
                                                switch (i % 5) {
                            case 0:
                               xorChars[i]= (char) (xorChars[i] ^ 57);
                                break;
                            case 1:
                               xorChars[i]= (char) (xorChars[i] ^ 57);
                                break;
                            case 2:
                               xorChars[i]= (char) (xorChars[i] ^ 73);
                                break;
                            case 3:
                               xorChars[i]= (char) (xorChars[i] ^ 111);
                                break;
                       
                            default:
                               xorChars[i]= (char) (xorChars[i] ^ 44);
                        }
                    }
                return new String(xorChars).intern();
            }  
}
