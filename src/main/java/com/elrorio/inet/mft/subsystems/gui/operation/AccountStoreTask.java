/*
 * Stores one account for a given owner through the Manager and reports the outcome to an
 * AccountStoreCallback. create parents both a BusyDialog and an ErrorReporter on the given
 * component. storeAccount2 records the callback, owner name and account, then calls start(); run()
 * looks up the Manager and calls storeAccount. Success hands the same account object to onAccount.
 * Cancellation calls onComplete directly, and after a failure the shown error dialog also leads to
 * onComplete once it is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

/**
 * Task that sends a request for storing the account on the management server.
 */
public class AccountStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private AccountStoreCallback listener;
    private String accountName;
    private Account account;

    /**
     * Manager lookup key, computed once when the class loads from keyChars and decodeKey.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public static AccountStoreTask create(Component parentComponent) {
        return new AccountStoreTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public AccountStoreTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * Called through the Listener interface after taskError passed this task to show(); hiding the
     * dialog before onComplete gives the caller one closing signal for the failure path.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onComplete(this);
    }

    /**
     * All three arguments are asserted and stored before start(), since run() and taskCompleted
     * read these fields. Each field is set right after its Assert, so a null later argument leaves
     * earlier fields set but never starts the task. The ownerName argument is kept in accountName.
     */
    public void storeAccount2(AccountStoreCallback listener, String ownerName, Account account) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(ownerName);
        this.accountName = ownerName;

        Assert.notNull(account);
        this.account = account;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // storeAccount returns nothing here; success is signalled only by run() returning without
        // an exception.
        manager.storeAccount(accountName, account);
    }

    @Override
    protected void taskCompleted() {
        // Passes back the account object that was sent, not a value read back from the server.
        listener.onAccount(this, account);
    }

    @Override
    protected void taskCancelled() {
        listener.onComplete(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Only input shorter than two characters changes: its first character is XORed with 0x5c.
     * Longer input is returned as is.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x5c;
        }
        return cs;
    }

    // Restores the masked registry key.
    private static String decodeKey(char[] cs) {
        int length = cs.length;
        char[] chars = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int mask;
            // The mask repeats every five indices; index 6 gives 6 % 5 = 1 and mask 59. Because
            // XOR is its own inverse, applying this pass a second time restores the original
            // characters.
            switch (i % 5) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 92;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() makes the key the canonical String instance for its content.
        return new String(chars).intern();
    }
}
