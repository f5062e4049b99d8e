/*
 * Asks the Manager service, on a background task, to remove a user from a domain, with a force
 * flag passed through unchanged. The caller calls create or the constructor and then execute,
 * which stores the listener, domain, user and flag before start runs the request. The listener
 * hears onSuccess when the request finishes. It hears onFailure on a cancel, and also after the
 * user closes the error dialog that a thrown exception brings up.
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

public class KickUserTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    /**
     * Ties a BusyDialog and an ErrorReporter to the given parent component.
     */
    public static KickUserTask create(Component parent){
        return new KickUserTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    private final ErrorReporter errorHandler;
    private DomainOperationListener listener;
    private String domainName;
    private String userName;
    private boolean force;

    /**
     * The error reporter must be non-null. The listener exists only after execute, so every
     * callback depends on execute having run.
     */
    public KickUserTask(BackgroundTaskView view, ErrorReporter errorHandler){
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Closing the error dialog reports onFailure, so a cancel and an error both end the same way
     * for the listener.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onFailure(this);
    }

    /**
     * The domain and user name are checked for null, while force, a primitive, is stored as given.
     */
    public void execute(DomainOperationListener listener, String domainName, String userName, boolean force){
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(userName);
        this.userName = userName;
        this.force = force;
        start();
    }

    /**
     * Calls Manager.kickUser with the domain, the user and the force flag, in that order.
     * Exceptions propagate to the BackgroundTask base.
     */
    protected void run()
            throws Exception {
        ((Manager) Registry.get(managerKey)).kickUser(domainName, userName, force);
    }

    /**
     * Fires only after run has returned without an exception.
     */
    protected void taskCompleted() {
        listener.onSuccess(this);
    }

    protected void taskCancelled() {
        listener.onFailure(this);
    }

    /**
     * Saves the exception and shows it with this task as the dialog listener, which leads to
     * onClose.
     */
    protected void taskError(Exception e) {
        errorHandler.setError(e);
        errorHandler.show(this);
    }

    // Registry key of the Manager service, stored encoded
    private static final String managerKey = xorDecode(toXorChars(""));    

    /**
     * Makes the char array for xorDecode. When it holds fewer than two chars, the first is XORed
     * with 109 beforehand.
     */
    static private char[] toXorChars(String string) {
                char[] xorChars = string.toCharArray();
                if(xorChars.length < 2) {
                   xorChars[0]= (char) (xorChars[0] ^ 109);
                }
                return xorChars;
            }

    /**
     * XORs each char in place with a key picked by index mod 5: 17, 1, 113, 100, then 109. Index
     * 8, for example, gives 8 % 5 = 3 and key 100. The result string is interned.
     */
    static private String xorDecode(char[] xorChars) {
                for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {                                    
                                                switch (i % 5) {
                            case 0:
                               xorChars[i]= (char) (xorChars[i] ^ 17);
                                break;
                            case 1:
                               xorChars[i]= (char) (xorChars[i] ^ 1);
                                break;
                            case 2:
                               xorChars[i]= (char) (xorChars[i] ^ 113);
                                break;
                            case 3:
                               xorChars[i]= (char) (xorChars[i] ^ 100);
                                break;
                       
                            default:
                               xorChars[i]= (char) (xorChars[i] ^ 109);
                        }
                    }
                return new String(xorChars).intern();
            }  
}
