/*
 * Stores a collection of accounts under one owner name, with one Manager.storeAccount call per
 * account, as a BackgroundTask. storeAccounts records the listener, owner and collection, then
 * starts the task. run walks the collection, and the outcome hooks notify the listener. A thrown
 * exception ends the loop, and the ErrorReporter then shows it with this object as the dialog
 * listener, so closing that dialog lands in onClose and onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.Collection;

/**
 * Task that sends a number of requests to store accounts
 * on the management server.
 */
public class StoreAccountsOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    /**
     * Set by storeAccounts. All callbacks use it, so storeAccounts must be called first.
     */
    private StoreAccountsOperationListener listener;
    private String ownerName;
    /**
     * Held by reference, not copied, so changes the caller makes before run iterates are seen
     * there.
     */
    private Collection<Account> accounts;

    /**
     * Registry key for the Manager, computed at class load.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public StoreAccountsOperation(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * Hides the error dialog, then reports the failed store as a cancellation.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onCancelled(this);
    }

    public void storeAccounts(StoreAccountsOperationListener listener, String ownerName, Collection<Account> accounts) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(ownerName);
        this.ownerName = ownerName;

        Assert.notNull(accounts);
        this.accounts = accounts;

        start();
    }
    
    @Override
    protected void run() throws Exception {
        // The flag is read once before the loop, so later changes to
        // ServiceUpdateTask.stopRequested go unseen in this run. When it is non-zero, the break
        // follows the first storeAccount call and only one account is stored. When it is zero, all
        // accounts are stored in iteration order. An empty collection makes no calls.
        int stopRequested = ServiceUpdateTask.stopRequested;
        Manager manager = (Manager) Registry.get(registryKey);
        for (Account account : accounts) {
            // A failure here propagates out of run; accounts already stored are not undone by this
            // method.
            manager.storeAccount(ownerName, account);

            if (stopRequested != 0) {
                break;
            }
        }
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
    protected void taskError(Exception e) {
        errorReporter.report(e);
        // This object is passed to show, so closing the error dialog calls onClose.
        errorReporter.show(this);
    }

    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            // A one-char text is XORed with 0x72 (114), the remainder-4 mask.
            cs[0] ^= 0x72;
        }
        return cs;
    }

    // Restores the masked registry key.
    private static String decodeKey(char[] cs) {
        // The masks by index mod 5 are 97, 32, 127, 19 and 114. For example, i = 6 leaves
        // remainder 1, so its mask is 32. The array is modified in place.
        int length = cs.length;
        char[] chars = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 114;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
    
}
