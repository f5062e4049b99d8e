/*
 * Carries a DomainStatistics object between management peers. accept hands the message and the
 * connection to Handler.handle, so the statistics reach a handler method typed for this message.
 * The statistics are null-checked in the one-argument constructor and the setter, while the
 * no-argument constructor leaves the field null. toString prefixes the statistics' own string form
 * with one text decoded once at class load and closes it with a brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DomainStatisticsMessage implements Message<DomainStatisticsMessage.Handler> {
    private DomainStatistics statistics;

    /**
     * Computed once at class initialisation by toKeyChars and then decodeLiteral, and shared by
     * every toString call.
     */
    private static final String literal = decodeLiteral(toKeyChars(""));

    public DomainStatisticsMessage(final DomainStatistics statistics) {
        Assert.notNull(statistics);
        // Stores the reference itself, so the message and the caller share one statistics object.
        this.statistics = statistics;
    }

    /**
     * Leaves statistics null until setStatistics is called.
     */
    public DomainStatisticsMessage() {
    }

    public void accept(final DomainStatisticsMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(final DomainStatistics statistics) {
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    @Override
    public String toString() {
        return literal + statistics + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x5c);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiteral(char chars[])
    {
        // The incoming array is decoded in place, since buffer refers to it. Key index is j % 5,
        // so index 4 uses the last key and index 5 starts the cycle again. The interned result is
        // shared by equal texts.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? '\\' : '\020' : 'l' : 'F' : 'a'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Reached from accept with the message and its connection.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DomainStatisticsMessage domainstatisticsmessage, ManagementConnection managementConnection);
    }


}
