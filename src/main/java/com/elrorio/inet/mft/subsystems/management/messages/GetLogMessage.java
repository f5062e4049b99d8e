/*
 * Carries a domain name and a non-negative line count as a management request, and routes itself
 * to a type-specific Handler by double dispatch: accept calls the handle overload that takes this
 * class. The checked constructor and both setters reject a null domain and a negative count. The
 * no-argument constructor leaves the fields at null and 0 for later setter calls. toString builds
 * its text from a label table decoded once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogMessage implements Message<GetLogMessage.Handler> {

    private String domainName;
    private int lines;

    /**
     * Decoded once during class initialisation; entries 0 and 1 are toString fragments, and entry
     * 2 is the message passed to the count checks.
     */
    private static final String[] labels = {decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer(""))};

    public GetLogMessage(String domainName, int lines) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        // Zero is accepted, and the int is widened to long for the comparison.
        Assert.greaterOrEqual(lines, 0L, labels[2]);
        this.lines = lines;
    }

    public GetLogMessage() {

    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetLogMessage message, ManagementConnection connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        Assert.greaterOrEqual(lines, 0L, labels[2]);
        this.lines = lines;
    }

    @Override
    public String toString() {
        return labels[1] + domainName + '\'' + labels[0] + lines + '}';
    }

    private static char[] toCharBuffer(String l) {
        char[] c = l.toCharArray();
        if (c.length < 2) c[0] ^= '9';
        return c;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, so a char at index 7 takes the
     * index-2 key. Interning the result lets equal labels share one String.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = 'M';
                    break;
                case 1:
                    k = '!';
                    break;
                case 2:
                    k = 'e';
                    break;
                case 3:
                    k = 0x09;
                    break;
                default:
                    k = '9';
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
