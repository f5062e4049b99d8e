/*
 * Wraps one LogRecord and exposes its fields to listeners through delegating getters. Nothing is
 * copied at construction; every getter reads from the wrapped record on each call. Listeners
 * implement the nested Handler, and accept reaches them through a cast.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LogUpdatedEvent extends AbstractDomainEvent {

    private final LogRecord record;

    /**
     * Computed once when the class loads and shared by all getHelp calls.
     */
    private static final String logUpdatedHelpResourceName = decodeUpdatedText(toUpdatedKeyChars(""));
    public static Resources getHelp() { return new Resources(logUpdatedHelpResourceName); }

    public LogUpdatedEvent(EventContext context, LogRecord record) {
        super(context);
        // The record must be non-null because every getter below dereferences it without checking.
        Assert.notNull(record);
        this.record = record;
    }

    public LogRecord getRecord(){ return record; }
    /**
     * Converts the record's date to a long through getTime. The date itself is not checked for
     * null here.
     */
    public long getDate(){ return record.getDate().getTime(); }
    public String getServerIP() { return record.getServerIP(); }
    public int getServerPort() { return record.getServerPort(); }
    public String getClientIP() { return record.getClientIP(); }
    public int getClientPort() { return record.getClientPort(); }
    public String getClientRequest() { return record.getClientRequest(); }
    public String getClientMessage() { return record.getClientMessage(); }
    public String getUsername(){ return record.getUsername(); }
    public String getServerStatus(){ return record.getServerStatus(); }
    public String getServerMessage(){ return record.getServerMessage(); }
    /**
     * The byte counts are passed straight through from the record, with no totalling or
     * conversion.
     */
    public long getInboundBytes(){ return record.getInboundBytes(); }
    public long getOutboundBytes(){ return record.getOutboundBytes(); }
    /**
     * A handler of any type other than this class's Handler throws ClassCastException.
     */
    protected void accept(EventHandler handler){ ((Handler)handler).handle(this); }

    public interface Handler extends EventHandler {
        void handle(LogUpdatedEvent event);
    }

    private static char[] toUpdatedKeyChars(String resourceName) {
        char[] chars = resourceName.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 7;
        }

        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeUpdatedText(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 'V'; break;
                case 1: key = 21; break;
                case 2: key = 37; break;
                case 3: key = '+'; break;
                default: key = 7;
            }

            chars[i] ^= key;
        }

        // Interning returns the canonical instance, shared with any equal string literal.
        return new String(chars).intern();
    }
}
