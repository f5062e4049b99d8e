/*
 * Carries a domain name, an account name and a disableAccount flag as a management message, routed
 * to a typed handler through accept. The full constructor and the setters guard both names against
 * null, while the no-argument constructor leaves them null and the flag false until the setters
 * run. toString lists the three fields in order, each after its own label.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class KickUserMessage implements Message<KickUserMessage.Handler> {

    private String domainName;
    private String accountName;
    private boolean disableAccount;
    /**
     * Labels are stored in reverse order of use: toString reads TEXTS[2] before domainName,
     * TEXTS[1] before accountName and TEXTS[0] before disableAccount, so reordering this array
     * changes the output.
     */
    private static final String[] TEXTS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public KickUserMessage(String domainName, String accountName, boolean disableAccount) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    public KickUserMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public boolean isDisableAccount() {
        return disableAccount;
    }

    public void setDisableAccount(boolean disableAccount) {
        this.disableAccount = disableAccount;
    }

    @Override
    public String toString() {
        // Each of the two names is followed by a single quote; the boolean is not.
        return TEXTS[2] + domainName + '\'' +
                TEXTS[1] + accountName + '\'' +
                TEXTS[0] + disableAccount +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // The XOR key depends on index modulo 5; positions 3 and 4 both use 114, so index 9 and
        // index 13 share a key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(KickUserMessage message, ManagementConnection connection);

    }
}
