/*
 * Ranks uploaded file names by how many matching log records name them. update counts a record
 * only when its server status equals STATUS and it carries a server message, and it uses that
 * message text as the key in a TopMetricsBase. getFilenames returns the keys ordered by descending
 * count, and getFileCount reads one name's count. copy builds a separate instance over a new base
 * made from this one, and reset clears every counter.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopUploads implements Metrics<TopUploads.Visitor> {

    /**
     * Server status a record needs before its message is counted.
     */
    private static final String STATUS = xorDecode(toKeyChars(""));

    private final TopMetricsBase base;
    private static final String label = xorDecode(toKeyChars(""));

    public TopUploads() {
        this(new TopMetricsBase());
    }

    private TopUploads(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(final Report report, final LogRecord record) {
        // Both tests must pass. The server message itself is the counted name, so a matching
        // record without a message adds nothing.
        if (record.serverStatusEquals(STATUS) && record.hasServerMessage())
            base.incrementEntry(record.getServerMessage());
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public TopUploads copy() {
        // Wraps a new base built from this one's map instead of sharing the same base.
        return new TopUploads(new TopMetricsBase(base));
    }

    @Override
    public Object accept(final Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    public String[] getFilenames() {
        // Names come back from highest to lowest count.
        return base.getKeys();
    }

    public long getFileCount(String filename) {
        // The filename must already have an entry, because TopMetricsBase.getValue asserts it.
        return base.getValue(filename);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the class is compared; counts play no part in equality.
        return true;
    }

    public String toString() {
        return label;
    }

    private static char[] toKeyChars(String input) {
        char[] string = input.toCharArray();
        if (string.length < 2) {
            string[0] = (char) (string[0] ^ 65);
        }

        return string;
    }

    // Decodes a string with a repeating five-value XOR key.
    private static String xorDecode(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            // The key cycles every five characters, so index 5 reuses the value at index 0.
            string[i] = (char) (string[i] ^ (char) (i % 5 == 0 ? 90 : (i % 5 == 1 ? 70 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 67 : 65)))));
        }
        return new String(string).intern();
    }

    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(TopUploads topUploads) throws Visitable.VisitorException;
    }
}
