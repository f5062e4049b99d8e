/*
 * Transports zero or more Account objects as one management message. The constructor is varargs,
 * so new AccountsMessage() with no arguments resolves to the explicit no-argument constructor and
 * leaves accounts null, while passing an empty array stores an empty array. accept sends the
 * message with its connection to the Handler. Arrays are stored by reference.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class AccountsMessage  implements Message<AccountsMessage.Handler> {
    private Account[] accounts;    
    private static final String accountsLabel = xorDecode(toXorChars(""));

    /**
     * Varargs with one or more accounts builds a new array; passing an existing Account[] stores
     * that same array.
     */
    public AccountsMessage(Account... accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
    }

    public AccountsMessage() {
    }

    /**
     * Routes to the handle overload for AccountsMessage together with the connection the message
     * came through.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public Account[] getAccounts()
    {
        return accounts;
    }

    public void setAccounts(Account[] accounts)
    {
        Assert.notNull(accounts);
        this.accounts = accounts;
    }

    public String toString()
    {
        // ArrayTools.toString formats the accounts array between the label and the closing brace.
        return accountsLabel + ArrayTools.toString(accounts) + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'Z');
        return chars;
    }
    
    /**
     * The key cycles every five characters: index i uses key number i % 5, so index 6 reuses the
     * key of index 1.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? 'J' : i % 5 == 1 ? '8' : i % 5 == 2 ? 'l' : i % 5 == 3 ? '4' : 'Z');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AccountsMessage message, ManagementConnection connection);
    }
}
