/*
 * Disables every enabled domain account whose last login is older than a configured number of days
 * and counts how many it changed. execute gets all accounts by firing an AccountsEvent, tests each
 * with shouldDisable, and for each match clears the enabled flag and dispatches an AccountEvent.
 * The final count fills the result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import java.util.Date;

public class DisableInactiveAccountsAction extends AbstractAction {

    protected static final String DESCRIPTION = decode(prepareChars(""));

    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(prepareChars("")), decode(prepareChars("")), new IntegerField(90, 1, 9999, 1), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Milliseconds per day: 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic before
     * widening to long.
     */
    protected static final long TIME_FACTOR = 1000 * 60 * 60 * 24;

    /**
     * Held in milliseconds, not days, because the setter multiplies by TIME_FACTOR.
     */
    protected long disableAccountsInactiveMoreThan;
    protected Account[] accounts;
    protected long disabledAccountCount;

    public DisableInactiveAccountsAction() {
        super(STRINGS[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setDisableAccountsInactiveMoreThan(long disableAccountsInactiveMoreThan) {
        // For example 90 days becomes 90 * 86,400,000 = 7,776,000,000 ms; the long parameter keeps
        // this product from overflowing int.
        this.disableAccountsInactiveMoreThan = disableAccountsInactiveMoreThan * TIME_FACTOR;
    }

    @Override
    protected void execute() throws Exception {
        init();
        disableInactiveAccounts();
        setResultMessage();
    }

    private void init() throws Exception {
        accounts = new AccountsEvent(domain).fire().getAccounts();
        // Reset on each run because the field keeps its value between executions of the same
        // action.
        disabledAccountCount = 0;
    }

    private void disableInactiveAccounts() throws Exception {
        for (Account account : accounts) {
            if (shouldDisable(account)) {
                disable(account);
                disabledAccountCount++;
            }
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[1], disabledAccountCount);
    }

    protected boolean shouldDisable(Account account) {
        // Accounts that are already disabled are skipped, so they are neither counted nor given
        // another event.
        if (!account.isEnabled()) return false;
        Date date = account.getLastLoginDate();
        // An account with no last-login date counts as zero inactivity and is never disabled. With
        // 90 days, a login 91 days ago gives 7,862,400,000 ms, which is greater than
        // 7,776,000,000, so it is disabled; the strict comparison spares an account inactive for
        // exactly the threshold.
        long inactiveFor = date != null ? (System.currentTimeMillis() - date.getTime()) : 0;
        return inactiveFor > disableAccountsInactiveMoreThan;
    }

    protected void disable(Account account) throws Exception {
        account.setEnabled(false);
        // Dispatches the same AccountEvent type that DisableAccountAction uses for a single
        // account.
        new AccountEvent(domain, account).dispatch();
    }

    // Turns a masked constant into its char array, flipping the first char of very short ones.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Unmasks the chars with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five positions, so for example index 8 uses the key for 8 % 5 = 3,
        // which is 113; the array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
