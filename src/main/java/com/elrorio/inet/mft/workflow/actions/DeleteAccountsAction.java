/*
 * A workflow action that removes accounts of the current domain that are expired or disabled,
 * depending on two flags. init fetches all accounts by firing an AccountsEvent, processAccounts
 * keeps those that AccountFilter accepts and passes each one to delete, and setResultMessage
 * reports how many were handled. delete dispatches a StringEvent carrying the account's login.
 * When deleteOwnedAccounts is set, it then walks the accounts that account owns and calls delete
 * on each, recursing through the ownership tree.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction
        extends AbstractAction
{

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * With both deleteExpired and deleteDisabled false, the filter accepts nothing and the run
     * reports zero.
     */
    protected boolean deleteExpired;
    protected boolean deleteDisabled;
    protected boolean deleteOwnedAccounts;
    protected Account[] accounts;
    /**
     * Counts only accounts chosen by the filter; accounts reached through ownership are not added.
     */
    protected int accountCount;

    /**
     * strings[0] goes to the superclass constructor; strings[1] formats the result and takes the
     * count as its only argument.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    static {
        DESCRIPTION = decodeString(decodeChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * An inner, non-static class, so evaluate reads the outer action's flags at the time it is
     * called, not at construction.
     */
    public class AccountFilter
            extends UnaryPredicate<Account>
    {

        @Override
        public boolean evaluate(Account account)
        {
            // Example: with deleteExpired true and deleteDisabled false, an expired enabled
            // account matches, while an unexpired disabled one does not.
            return (deleteExpired && account.isExpired()) || (deleteDisabled && !account.isEnabled());
        }
    }

    public DeleteAccountsAction()
    {
        super(strings[0]);
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public void setDeleteExpired(boolean deleteExpired)
    {
        this.deleteExpired = deleteExpired;
    }

    public void setDeleteDisabled(boolean deleteDisabled)
    {
        this.deleteDisabled = deleteDisabled;
    }

    public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts)
    {
        this.deleteOwnedAccounts = deleteOwnedAccounts;
    }

    @Override
    protected void execute()
        throws Exception
    {
        init();
        processAccounts();
        setResultMessage();
    }

    protected void init()
        throws Exception
    {
        AccountsEvent event = new AccountsEvent(domain);
        // This snapshot is taken once per run; getChildren fetches a fresh list every time it is
        // called.
        accounts = event.fire().getAccounts();
    }

    protected void processAccounts()
    {
        boolean done = AbstractRemoteAction.fallThroughEnabled;
        // Reset on each run so repeated executions do not add to the previous count.
        accountCount = 0;
        // copyIf gives a filtered copy, so the loop does not iterate the accounts array itself.
        Iterator iterator = Algorithms.copyIf(accounts, new AccountFilter()).iterator();
        while (iterator.hasNext())
        {
            Account account = (Account)iterator.next();
            delete(account);
            ++accountCount;
            if (done)
            {
                break;
            }
        }
    }

    protected void setResultMessage()
    {
        resultMessage = String.format(strings[1], new Object[]
        {
            Integer.valueOf(accountCount)
        });
    }

    protected void delete(Account account)
    {
        // The event carries only the login and the domain; the Account object is not passed on.
        StringEvent accountDelete = new StringEvent(domain, account.getLogin());
        accountDelete.dispatch();
        // Children are handled after the parent's event is dispatched, so owners are processed
        // before the accounts they own.
        if (deleteOwnedAccounts)
        {
            deleteOwnedAccounts(account);
        }
    }

    protected void deleteOwnedAccounts(Account parent)
    {
        boolean done = AbstractRemoteAction.fallThroughEnabled;
        // Recursion happens through delete, which calls back here for each child when the flag is
        // set, so grandchildren are reached too.
        Iterator iterator = getChildren(parent);
        while (iterator.hasNext())
        {
            Account child = (Account)iterator.next();
            delete(child);
            if (done)
            {
                return;
            }
        }
    }

    protected Iterator getChildren(Account parent)
    {
        // Each call fires a new AccountsEvent and scans the full account list, keeping accounts
        // for which parent.isOwnerOf returns true. The anonymous predicate captures parent, which
        // is effectively final.
        return FilterIterator.adapt(ArrayIterator.iterator((new AccountsEvent(domain)).fire().getAccounts()), new UnaryPredicate<Account>()
        {
            @Override
            public boolean evaluate(Account account)
            {
                return parent.isOwnerOf(account);
            }
        });
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        // The extra XOR with key 93 applies only to arrays shorter than two characters.
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 93));
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index mod 5: index 6 gives 6 %
     * 5 = 1 and so key 119. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 93;
            }

            chars[i] = ((char)(c ^ key));
        }

        return (new String(chars)).intern();
    }
}
