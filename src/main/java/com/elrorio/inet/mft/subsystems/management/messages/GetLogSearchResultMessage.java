/*
 * Carries a domain name, a search name and a positive record limit as a management request, and
 * hands itself to a Handler through accept, which selects the handle overload for this class. The
 * three-argument constructor and the setters require non-null names and a limit of at least 1. The
 * no-argument constructor leaves the names null and the limit 0 until setters run. toString joins
 * the decoded labels with the field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogSearchResultMessage implements Message<GetLogSearchResultMessage.Handler> {

    private String domainName;
    private String searchName;
    private int maxRecords;

    /**
     * Decoded once at class load; entries 0 to 2 are toString fragments, and entry 3 is the
     * message for the limit check.
     */
    private static final String[] labels = {decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer("")), decodeText(toCharBuffer(""))};

    public GetLogSearchResultMessage(String domainName, String searchName, int maxRecords) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(searchName);
        this.searchName = searchName;

        // A strict check, so 0 is rejected and 1 is the smallest limit accepted.
        Assert.greater(maxRecords, 0L, labels[3]);
        this.maxRecords = maxRecords;
    }

    public GetLogSearchResultMessage() {

    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetLogSearchResultMessage message, ManagementConnection connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        Assert.notNull(searchName);
        this.searchName = searchName;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    public void setMaxRecords(int maxRecords) {
        // Keeps the same lower bound as the constructor, so a limit set later cannot fall below 1
        // either.
        Assert.greater(maxRecords, 0L, labels[3]);
        this.maxRecords = maxRecords;
    }

    @Override
    public String toString() {
        return labels[1] + domainName + '\'' + labels[2] + searchName + '\'' + labels[0] + maxRecords + '}';
    }

    /**
     * A one-char input has its char XORed with 'i' here, then XORed again with 0x07 in decodeText
     * because it sits at index 0.
     */
    private static char[] toCharBuffer(String l) {
        char[] c = l.toCharArray();
        if (c.length < 2) c[0] ^= 'i';
        return c;
    }

    /**
     * Each char is XORed with the key for its index modulo 5, cycling through five keys. The
     * result is interned, so equal strings share one instance.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = 0x07;
                    break;
                case 1:
                    k = 0x15;
                    break;
                case 2:
                    k = 0x0c;
                    break;
                case 3:
                    k = 0x44;
                    break;
                default:
                    k = 'i';
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
