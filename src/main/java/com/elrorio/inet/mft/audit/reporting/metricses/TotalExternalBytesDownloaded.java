/*
 * Keeps a running total of outbound bytes from log records whose server status matches this
 * class's own STATUS constant. update adds the record's outbound byte count to the long field only
 * when that count is set. reset returns the total to zero, and copy snapshots it into a new
 * instance. getValue and setValue read and replace the total, and toString returns the fixed
 * label.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalExternalBytesDownloaded implements Metrics<TotalExternalBytesDownloaded.Visitor> {

    /**
     * Status for this metric, decoded with this class's own key rather than shared with the other
     * byte totals.
     */
    private static final String STATUS = xorDecode(toKeyChars(""));

    private long value;
    private static final String label = xorDecode(toKeyChars(""));

    public TotalExternalBytesDownloaded() { }

    private TotalExternalBytesDownloaded(long value) {
        this.value = value;
    }

    @Override
    public void update(final Report report, final LogRecord record) {
        // Records lacking an outbound byte count are ignored. Example: matching records with 500
        // and 1500 bytes give a total of 2000.
        if (record.serverStatusEquals(STATUS) && record.outboundBytesSet())
            value += record.getOutboundBytes();
    }

    @Override
    public void reset() {
        value = 0;
    }

    @Override
    public TotalExternalBytesDownloaded copy() {
        // The copy begins at the current total and is independent afterwards.
        return new TotalExternalBytesDownloaded(value);
    }

    @Override
    public Object accept(final Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Equality depends only on the class, not on the total.
        return true;
    }

    public String toString() {
        return label;
    }

    private static char[] toKeyChars(String input) {
        char[] string = input.toCharArray();
        if (string.length < 2) {
            string[0] = (char) (string[0] ^ 34);
        }

        return string;
    }

    // Decodes a string with a repeating five-value XOR key.
    private static String xorDecode(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            // The key cycles every five characters, so index 6 uses the value at index 1.
            string[i] = (char) (string[i] ^ (char) (i % 5 == 0 ? 66 : (i % 5 == 1 ? 89 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 22 : 34)))));
        }
        return new String(string).intern();
    }

    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalExternalBytesDownloaded totalExternalBytesDownloaded) throws Visitable.VisitorException;
    }
}
