/*
 * Counts log records by server message when their server status matches one fixed status string,
 * keeping the counts in the TopMetricsBase held in success. update filters each record and
 * increments the entry for its message. Entries, filenames and per-file counts are all read back
 * from that one base, so they reflect every accepted record until reset clears it. copy wraps a
 * copy-constructed base so the duplicate evolves separately, and accept routes to a visitor typed
 * for this class.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopDownloads implements Metrics<TopDownloads.Visitor> {

    private static final String STATUS = decode(toChars(""));

    private final TopMetricsBase success;
    private static final String DESCRIPTION = decode(toChars(""));

    public TopDownloads() {
        this(new TopMetricsBase());
    }

    /**
     * Stores the given base as is; copy passes a freshly copy-constructed one so the two instances
     * never share counts.
     */
    private TopDownloads(TopMetricsBase success2) {
        success = success2;
    }

    public void update(Report report, LogRecord record) {
        // Records with a non-matching status or no server message are ignored, so only matching
        // records with a message reach the counter.
        if (!record.serverStatusEquals(STATUS) || !record.hasServerMessage()) {
            return;
        }
        success.incrementEntry(record.getServerMessage());
    }

    public void reset() {
        success.reset();
    }

    public TopDownloads copy() {
        return new TopDownloads(new TopMetricsBase(success));
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return success.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        success.setEntries(entries);
    }

    /**
     * Returns the keys held by success, which are the server messages counted so far.
     */
    public String[] getFilenames() {
        return success.getKeys();
    }

    public long getFileCount(String filename) {
        return success.getValue(filename);
    }

    /**
     * Equality rests on runtime class alone, not on the counts held in success.
     */
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    public String toString() {
        return DESCRIPTION;
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopDownloads metrics) throws Visitable.VisitorException;
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 36);
        }
        return chars;
    }

    private static String decode(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 101 : i % 5 == 1 ? 89 : i % 5 == 2 ?
                    113 : i % 5 == 3 ? 90 : 36));
        }
        return new String(string).intern();
    }
}
