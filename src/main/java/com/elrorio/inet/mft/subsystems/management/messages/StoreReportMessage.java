/*
 * Wraps a domain name and a Report so that a management Handler can act on them; accept forwards
 * the message together with its ManagementConnection to handle. Each value goes through
 * Assert.notNull in the two-argument constructor and in its setter, but the no-argument
 * constructor skips those checks and leaves both fields null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreReportMessage implements Message<StoreReportMessage.Handler> {

    private String domainName;
    private Report report;
    /**
     * Decoded when the class loads; toString puts index 0 first and index 1 between the quoted
     * domain name and the report.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreReportMessage(String domainName, Report report) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    public StoreReportMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        Assert.notNull(report);
        this.report = report;
    }

    public String toString() {
        // The domain name is followed by a single quote, and the text ends with a closing brace
        // after the report's own toString.
        return strings[0] + domainName + '\'' + strings[1] + report + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 77);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // Position modulo five selects the key, so position 12 gives 12 % 5 = 2 and key 25;
            // the last slot uses 77, the same value toChars XORs into short keys.
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 77;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreReportMessage stoRMsg, ManagementConnection conn);
    }
}
