/*
 * Counts log records per client IP address and ranks the hosts by that count. update reads the
 * client IP from each record, drops records without one, and increments that host's counter in a
 * TopMetricsBase only when the record's server status matches STATUS_GENERAL. copy wraps a new
 * base built from this one's entries, so the copy and the original are separate objects. The
 * getters return the raw entries, the hosts ordered by descending count, or one host's count.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopHosts implements Metrics<TopHosts.Visitor> {

    /**
     * Server status a record must have to be counted, matched through
     * LogRecord.serverStatusEquals.
     */
    private static final String STATUS_GENERAL = xorDecode(toKeyChars(""));

    /**
     * Holds the per-host counters; every query and mutation of this metric delegates to it.
     */
    private final TopMetricsBase base;
    private static final String label = xorDecode(toKeyChars(""));

    public TopHosts() {
        this(new TopMetricsBase());
    }

    /**
     * Private so that copy can hand in a base built from the current one.
     */
    private TopHosts(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(final Report report, final LogRecord record) {
        String key = record.getClientIP();
        // A record with no client IP has no key to count under, so it is skipped before the status
        // test.
        if (key == null)
            return;

        if (record.serverStatusEquals(STATUS_GENERAL))
            base.incrementEntry(key);
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public TopHosts copy() {
        return new TopHosts(new TopMetricsBase(base));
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

    public String[] getHosts() {
        // Hosts come back from highest to lowest count.
        return base.getKeys();
    }

    public long getSessionCount(String host) {
        // The host must already have an entry, because TopMetricsBase.getValue asserts this
        // instead of returning zero.
        return base.getValue(host);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the runtime class is compared, so two instances with different counts are equal.
        return true;
    }

    public String toString() {
        return label;
    }

    private static char[] toKeyChars(String input) {
        char[] string = input.toCharArray();
        if (string.length < 2) {
            string[0] = (char) (string[0] ^ 71);
        }

        return string;
    }

    // Decodes a string with a repeating five-value XOR key.
    private static String xorDecode(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            // The key repeats every five characters, so index 7 is XORed with the same value as
            // index 2.
            string[i] = (char) (string[i] ^ (char) (i % 5 == 0 ? 11 : (i % 5 == 1 ? 71 : (i % 5 == 2 ? 58 : (i % 5 == 3 ? 5 : 71)))));
        }
        return new String(string).intern();
    }

    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(TopHosts topHosts) throws Visitable.VisitorException;
    }
}
