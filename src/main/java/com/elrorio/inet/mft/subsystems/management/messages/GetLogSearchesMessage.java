/*
 * Carries a domain name as a management request and dispatches itself to a Handler via accept,
 * which calls the handle overload for this class. The one-argument constructor and setDomainName
 * both reject null. The no-argument constructor leaves the name null until the setter runs.
 * toString prefixes the name with a label decoded once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogSearchesMessage implements Message<GetLogSearchesMessage.Handler> {

    private String domainName;

    /**
     * Shared by all instances and computed once when the class initialises.
     */
    private static final String label = decodeText(toCharBuffer(""));

    public GetLogSearchesMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetLogSearchesMessage() {

    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetLogSearchesMessage message, ManagementConnection connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        return label + domainName + '\'' + '}';
    }

    private static char[] toCharBuffer(String l) {
        char[] c = l.toCharArray();
        if (c.length < 2) c[0] ^= 'L';
        return c;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, so index 5 reuses
     * the index-0 key, then interns the result.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = 'p';
                    break;
                case 1:
                    k = ';';
                    break;
                case 2:
                    k = ',';
                    break;
                case 3:
                    k = '#';
                    break;
                default:
                    k = 'L';
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
