/*
 * Submits a new log search for a domain to the Manager service on a background task. The caller
 * calls create or the constructor, then execute, which checks and stores the listener, domain name
 * and LogSearch before start runs the submission. The listener gets onStart once the Manager call
 * returns. It gets onEnd on a cancel, or when the user closes the error dialog shown for a thrown
 * exception.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class NewLogSearchTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    /**
     * Creates the task with a BusyDialog for progress and an ErrorReporter for failures over the
     * given parent.
     */
    public static NewLogSearchTask create(Component parent){
        return new NewLogSearchTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    private final ErrorReporter errorHandler;
    private NewLogSearchListener listener;
    private String domainName;
    private LogSearch logSearch;

    /**
     * A null error reporter is rejected. The listener is set only in execute, so callbacks need
     * execute to have run first.
     */
    public NewLogSearchTask(BackgroundTaskView view, ErrorReporter errorHandler){
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Hides the error dialog and ends through onEnd, the same path as taskCancelled.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onEnd(this);
    }

    /**
     * All three arguments are null-checked and stored before start, since run reads them once the
     * work begins.
     */
    public void execute(NewLogSearchListener listener, String domainName, LogSearch logSearch){
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(logSearch);
        this.logSearch = logSearch;
        start();
    }

    /**
     * Hands the same LogSearch object given to execute to Manager.newLogSearch along with the
     * domain. Exceptions propagate to the base.
     */
    protected void run()
            throws Exception {
        ((Manager) Registry.get(managerKey)).newLogSearch(domainName, logSearch);
    }

    /**
     * A completed submission is reported through onStart, and no search result is passed back.
     */
    protected void taskCompleted() {
        listener.onStart(this);
    }

    protected void taskCancelled() {
        listener.onEnd(this);
    }

    /**
     * Records the exception and opens the error dialog with this task as the listener, so onClose
     * ends the flow.
     */
    protected void taskError(Exception e) {
        errorHandler.setError(e);
        errorHandler.show(this);
    }

    // Registry key of the Manager service, stored encoded
    private static final String managerKey = xorDecode(toXorChars(""));    

    /**
     * Converts the string to chars. Arrays shorter than two chars have element 0 XORed with 85
     * before the positional pass.
     */
    static private char[] toXorChars(String string) {
                char[] xorChars = string.toCharArray();
                if(xorChars.length < 2) {
                   xorChars[0]= (char) (xorChars[0] ^ 85);
                }
                return xorChars;
            }

    /**
     * XORs each char in place with a key chosen by index mod 5: 78, 9, 32, 55, then 85. Index 5
     * falls back into slot 0, so it uses 78. The result is interned.
     */
    static private String xorDecode(char[] xorChars) {
                for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {                                    
                                                switch (i % 5) {
                            case 0:
                               xorChars[i]= (char) (xorChars[i] ^ 78);
                                break;
                            case 1:
                               xorChars[i]= (char) (xorChars[i] ^ 9);
                                break;
                            case 2:
                               xorChars[i]= (char) (xorChars[i] ^ 32);
                                break;
                            case 3:
                               xorChars[i]= (char) (xorChars[i] ^ 55);
                                break;
                       
                            default:
                               xorChars[i]= (char) (xorChars[i] ^ 85);
                        }
                    }
                return new String(xorChars).intern();
            }  
}
