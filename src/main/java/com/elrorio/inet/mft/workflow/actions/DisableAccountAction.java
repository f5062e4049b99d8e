/*
 * Disables one domain account and announces the change. execute runs init, disableAccount and
 * setResultMessage in order. init takes the account name from the configured username or, failing
 * that, from the triggering event's property, then loads the Account by posting an AccountRequest3
 * to the domain. An AccountEvent is dispatched only when the account actually goes from enabled to
 * disabled.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

public class DisableAccountAction extends AbstractAction {

    protected static final String DESCRIPTION = decode(prepareChars(""));

    /**
     * STRINGS[1] serves both as the property descriptor name and as the event property key read as
     * a fallback; STRINGS[2] is the error when no name is found, STRINGS[3] goes to the superclass
     * constructor and STRINGS[0] formats the result.
     */
    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(STRINGS[1], new ChoiceField(true), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Only username has a setter; accountName is resolved at run time by initAccountName.
     */
    protected String username, accountName;
    protected Account account;

    public DisableAccountAction() {
        super(STRINGS[3]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    protected void execute() throws Exception {
        init();
        disableAccount();
        setResultMessage();
    }

    protected void init() throws Exception {
        initAccountName();
        initAccount();
    }

    protected void disableAccount() {
        // An account that is already disabled is left alone and no event is dispatched, so running
        // the action twice fires only one event.
        if (account.isEnabled()) {
            account.setEnabled(false);
            new AccountEvent(domain, account).dispatch();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(STRINGS[0], accountName);
    }

    protected void initAccountName() throws Exception {
        // A configured username wins even when the event carries a name; the cast expects the
        // event property, when present, to be a String and throws ClassCastException otherwise.
        String temp = username != null ? username : (String) getEventProperty(STRINGS[1]);

        // Stops the action before any request is posted to the domain.
        if (temp == null)
            throw new Exception(STRINGS[2]);

        accountName = temp;
    }

    protected void initAccount() throws Exception {
        // The account is looked up by the resolved name, and the returned Account is the object
        // disableAccount changes.
        account = domain.post(new AccountRequest3(accountName)).getAccount();
    }

    // Turns a masked constant into its char array, flipping the first char of very short ones.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Unmasks the chars with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five positions, so for example index 6 uses the key for 6 % 5 = 1,
        // which is 6; the array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
