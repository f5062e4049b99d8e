/*
 * Loads a domain's accounts and quota map from the Manager found in the Registry as a
 * BackgroundTask, then reports to an AccountsLoadListener. startLoad stores the listener and
 * domain name and then calls start. run performs the two Manager queries, and the task callbacks
 * pass the results or the cancellation on. Errors go to the ErrorReporter, which is shown with
 * this task as its DetailedErrorDialog.Listener, so closing the error dialog reports the load as
 * cancelled.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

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
import java.util.Map;

public class AccountsLoadTask extends BackgroundTask
        implements DetailedErrorDialog.Listener

{
    private final ErrorReporter errorReporter;
    /**
     * Set only by startLoad. onClose, taskCompleted and taskCancelled all dereference it, so
     * startLoad must come before any of them.
     */
    private AccountsLoadListener loadListener;
    private String domainName;
    private Account[] accounts;
    private Map quotas;
    /**
     * Registry key under which run looks up the Manager.
     */
    private static final String strings = decodeString(decodeChars(""));

    public static AccountsLoadTask create(Component parent)
    {
        // Uses a BusyDialog over the parent as the task's view and reports errors relative to the
        // same parent.
        return new AccountsLoadTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public AccountsLoadTask(BackgroundTaskView view, ErrorReporter errorReporter)
    {

        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog dialog)
    {
        // Hides the error dialog first, then tells the listener the load was cancelled.
        dialog.hide();
        loadListener.onLoadCancelled(this);
    }

    public void startLoad(AccountsLoadListener loadListener, String domainName)
    {
        Assert.notNull(loadListener);
        this.loadListener = loadListener;
        // The listener is stored before the domain is checked, so a null domain throws after the
        // previous listener has already been replaced.
        Assert.notNull(domainName);
        this.domainName = domainName;
        start();
    }


    @Override
    protected void run()
            throws Exception
    {
        // Both queries use the same domain name. Their results wait in fields until taskCompleted
        // passes them on.
        Manager manager = (Manager)Registry.get(strings);
        accounts = manager.getAccounts(domainName);
        quotas = manager.getAccountQuotas(domainName);
    }


    @Override
    protected void taskCompleted()
    {
        loadListener.onAccountsLoaded(this, accounts, quotas);
    }

    @Override
    protected void taskCancelled()
    {
        loadListener.onLoadCancelled(this);
    }

    @Override
    protected void taskError(Exception e)
    {
        errorReporter.setError(e);
        // Passing this task as the listener routes the error dialog's close back to onClose.
        errorReporter.show(this);
    }

    // First decoding step for the encoded string constant.
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0x7d;
        return ac;
    }

    // Decodes an encoded string constant with a rotating five-value XOR key.
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; i > j; j++)
        {
            char c = ac1[j];
            int k;
            if(j % 5 == 0)
                k = 14;
            else
            if(j % 5 == 1)
                k = 95;
            else
            if(j % 5 == 2)
                k = 38;
            else
            if(j % 5 == 3)
                k = 53;
            else
                k = 125;
            c ^= k;
            ac1[j] = c;
        }

        return (new String(ac1)).intern();
    }

}
