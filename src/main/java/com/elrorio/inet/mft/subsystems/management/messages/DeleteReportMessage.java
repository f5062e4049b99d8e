/*
 * Carries the domain and report names of a management request to delete a report. A handler
 * receives it through accept, which calls back Handler.handle with this message and the
 * connection, so each message type reaches its own handler method. The constructor and setters
 * reject null names, but the no-argument constructor leaves both unset. toString joins the names
 * with two text pieces that are decoded once, when the class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteReportMessage implements Message<DeleteReportMessage.Handler> {
    private String domainName;
    private String reportName;
    /**
     * Filled at class initialisation by passing each encoded literal through toKeyChars and then
     * decodeLiterals; toString puts index 0 before the domain name and index 1 before the report
     * name.
     */
    private static final String literals[] = {decodeLiterals(toKeyChars("")),
            decodeLiterals(toKeyChars(""))};

    public DeleteReportMessage(final String domainName, final String reportName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    /**
     * Leaves both fields null, so the getters return null until the setters have run.
     */
    public DeleteReportMessage() {
    }

    public void accept(final DeleteReportMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return this.domainName;
    }

    public void setDomainName(final String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setReportName(final String reportName) {
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    @Override
    public String toString() {
        return literals[0] + this.domainName + '\'' + literals[1] + this.reportName + '\'' + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x71);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiterals(char chars[])
    {
        // Decodes in place, because buffer is the same array the caller passed in. Position j
        // takes key number j % 5 in the chain; for example, index 7 gives k = 2. The result is
        // interned, so equal decoded texts share one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? '\u0071' /* q */ : '\u0071' /* q */ : 'i' : 'G' : '"' /* " */));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Callback side of accept; the generic parameter of Message ties this message type to this
     * handler type, so no cast is needed.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(final DeleteReportMessage deletereportmessage, final ManagementConnection managementConnection);
    }

}
