/*
 * An event raised when a report run finishes, carrying the `Report` and a `success` flag. `accept`
 * casts the handler it receives to the nested `Handler` interface and passes the event to
 * `handle`. Any handler given to this event must therefore implement `Handler`, or a
 * `ClassCastException` results. The report is required, and the event exposes the same `Report`
 * object it was given.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ReportCompletedEvent extends AbstractDomainEvent {
    private final Report report;
    private final boolean success;
    private static final String[] strings;

    /**
     * Builds a new `Resources` object each call, from a fixed name held in the shared string
     * table.
     */
    public static Resources getHelp() {
        return new Resources(strings[3]);
    }

    public ReportCompletedEvent(EventContext context, Report report, boolean success) {
        super(context);
        // A report is required, because `getReportName` dereferences it.
        Assert.notNull(report);
        this.report = report;
        this.success = success;
    }

    /**
     * Returns the stored object itself, so changes made by one handler are visible to later ones.
     */
    public Report getReport() {
        return this.report;
    }

    public String getReportName() {
        return this.report.getName();
    }

    /**
     * Taken as given from the constructor, not computed from the report's `completed()` or
     * `errorOccurred()`.
     */
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String toString() {
        // Includes the report's own `toString` output followed by the base event's text.
        return strings[0] + this.report + strings[1] + this.success + strings[2] + super.toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 52;
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] chars) {
        // The key repeats every five positions, so characters 0 and 5 use the same value. XOR-ing
        // twice with the same key gives back the input.
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 52;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }

    /**
     * Listeners for this event implement this interface, since `accept` casts to it before calling
     * `handle`.
     */
    public interface Handler extends EventHandler {
        void handle(ReportCompletedEvent event);
    }
}
