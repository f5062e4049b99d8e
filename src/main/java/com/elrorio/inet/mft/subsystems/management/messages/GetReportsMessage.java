/*
 * Carries a domain name as a management request and dispatches itself through accept to the handle
 * overload for this class on the given Handler. The one-argument constructor and setDomainName
 * reject null. The no-argument constructor leaves the name null until it is set. toString places
 * the name after a label decoded once during class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetReportsMessage implements Message<GetReportsMessage.Handler> {

    private String domainName;

    /**
     * Decoded a single time at class initialisation and shared by every instance.
     */
    private static final String label = decodeText(toCharBuffer(""));

    public GetReportsMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Leaves domainName null, and nothing is checked until setDomainName runs.
     */
    public GetReportsMessage() {

    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetReportsMessage message, ManagementConnection connection);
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
        if (c.length < 2) c[0] ^= 'l';
        return c;
    }

    /**
     * Each char is XORed in place with one of five keys by index modulo 5, so index 6 reuses the
     * index-1 key '('. The interned result is returned.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = '|';
                    break;
                case 1:
                    k = '(';
                    break;
                case 2:
                    k = '.';
                    break;
                case 3:
                    k = 'R';
                    break;
                default:
                    k = 'l';
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
