/*
 * Wraps a single Account as a management message for the handler that processes it. accept routes
 * the message to the Handler's matching overload along with the originating connection. The
 * constructor and setAccount both check the account with Assert.notNull, but the no-argument
 * constructor leaves it null until setAccount runs. toString places the account after a fixed
 * label and ends with a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountMessage  implements Message<AccountMessage.Handler> {
    private Account account;    
    private static final String accountLabel = xorDecode(toXorChars(""));

    public AccountMessage(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public AccountMessage() {
    }

    /**
     * Calls the handler overload typed for AccountMessage, passing the connection so the handler
     * can reply on it.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Account getAccount()
    {
        return account;
    }

    public void setAccount(Account account)
    {
        Assert.notNull(account);
        this.account = account;
    }

    public String toString()
    {
        // String concatenation renders the account through its own toString, or as null when it
        // was never set.
        return accountLabel + account + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'H');
        return chars;
    }
    
    /**
     * Each character is XORed in place with a key from a five-entry cycle indexed by i % 5, so
     * indexes 0 and 5 share a key.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? 'c' : i % 5 == 1 ? '8' : i % 5 == 2 ? '.' : i % 5 == 3 ? 'A' : 'H');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AccountMessage message, ManagementConnection connection);
    }
}
