/*
 * Stops every domain known to the Manager, one after another, on a background task. The caller
 * builds the task with a view and an ErrorReporter, then calls execute with a listener, which
 * starts the work. run asks the Manager for the domain names and stops each in turn, checking a
 * flag read from ServiceUpdateTask once at the start. The listener gets onStart on success, and
 * onEnd on a cancel or after the error dialog closes.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class StopAllDomainsTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;
    private StopAllDomainsCallback listener;

    /**
     * A null error reporter is rejected. The listener is set only by execute, so callbacks need
     * execute to have run first.
     */
    public StopAllDomainsTask(BackgroundTaskView view, ErrorReporter errorHandler){
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Hides the error dialog and ends through onEnd, as a cancel does.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onEnd(this);
    }

    /**
     * The listener must be non-null, and no other input is needed.
     */
    public void execute(StopAllDomainsCallback listener){
        Assert.notNull(listener);
        this.listener = listener;
        start();
    }

    protected void run()
            throws Exception {
        // ServiceUpdateTask.stopRequested is copied once, before the loop, so a change made while
        // domains are being stopped is not seen here.
        int stopRequested = ServiceUpdateTask.stopRequested;
        // One Manager instance is fetched and reused for the name list and every stop call.
        Manager manager = (Manager) Registry.get(managerKey);
        // Domains are stopped in the order getDomainNames returns them. An exception from any
        // stopDomain ends the loop and leaves the later domains running.
        for (String domainName : manager.getDomainNames()) {
            manager.stopDomain(domainName);
            // The test comes after stopDomain, so with a nonzero flag the first domain is still
            // stopped and the loop ends there. With a flag of 0, every domain is stopped.
            if (stopRequested != 0) break;
        }
    }

    /**
     * A successful run is reported through onStart.
     */
    protected void taskCompleted() {
        listener.onStart(this);
    }

    protected void taskCancelled() {
        listener.onEnd(this);
    }

    /**
     * Stores the exception and opens the error dialog with this task as its listener.
     */
    protected void taskError(Exception e) {
        errorHandler.setError(e);
        errorHandler.show(this);
    }

    // Registry key of the Manager service, stored encoded
    private static final String managerKey = xorDecode(toXorChars(""));    

    /**
     * Converts the string to chars. A one-char array has element 0 XORed with 18 before xorDecode.
     */
    static private char[] toXorChars(String string) {
                char[] xorChars = string.toCharArray();
                if(xorChars.length < 2) {
                   xorChars[0]= (char) (xorChars[0] ^ 18);
                }
                return xorChars;
            }

    /**
     * XORs each char in place with the key for its index mod 5: 36, 102, 43, 14, then 18. Index 6,
     * for example, maps to slot 1 and uses 102. The result is interned.
     */
    static private String xorDecode(char[] xorChars) {
                for (int i = 0, xorCharsLength = xorChars.length; i < xorCharsLength; i++) {                                    
                                                switch (i % 5) {
                            case 0:
                               xorChars[i]= (char) (xorChars[i] ^ 36);
                                break;
                            case 1:
                               xorChars[i]= (char) (xorChars[i] ^ 102);
                                break;
                            case 2:
                               xorChars[i]= (char) (xorChars[i] ^ 43);
                                break;
                            case 3:
                               xorChars[i]= (char) (xorChars[i] ^ 14);
                                break;
                       
                            default:
                               xorChars[i]= (char) (xorChars[i] ^ 18);
                        }
                    }
                return new String(xorChars).intern();
            }  
}
