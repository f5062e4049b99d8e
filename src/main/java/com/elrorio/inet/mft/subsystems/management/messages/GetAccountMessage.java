/*
 * Requests one account, named by a domain name and an account name, as a management message. Both
 * names pass Assert.notNull in the constructor and in the setters, and the constructor checks the
 * domain name first. accept routes the message and a connection to Handler.handle. toString joins
 * two labels, decoded once at class load, with the two names.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetAccountMessage implements Message<GetAccountMessage.Handler> {

    /**
     * Each entry is decoded on its own, starting the key at index 0. toString uses entry 1 before
     * entry 0, the reverse of their order here.
     */
    static private final String[] labels = {
        decode(toCharBuffer("")),
        decode(toCharBuffer("")),
    };

    private String domainName;
    private String accountName;

    /**
     * If the domain name fails its check, neither field is assigned; if only the account name
     * fails, the domain name is already stored.
     */
    public GetAccountMessage(String domainName, String accountName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public GetAccountMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the GetAccountMessage overload of handle.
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

    @Override
    public String toString() {
        // Output order is labels[1], the domain name, a single quote, labels[0], the account name,
        // a single quote, then a closing brace.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                accountName +
                '\'' +
                '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x6d here and 0x0e from decode.
            res[0] ^= ((char) 0x6d);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 11 gives 11 % 5 = 1, so mask 0x6a.
            switch (i % 5) {
                case 0:
                    mask = 0x0e;
                    break;
                case 1:
                    mask = 0x6a;
                    break;
                case 2:
                    mask = 0x02;
                    break;
                case 3:
                    mask = 0x14;
                    break;
                default:
                    mask = 0x6d;
            }
            text[i] ^= mask;
        }
        // Equal results share one pooled String.
        return new String(text).intern();
    }

    /**
     * accept passes the message and the connection to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(GetAccountMessage message, ManagementConnection connection);
    }
}
