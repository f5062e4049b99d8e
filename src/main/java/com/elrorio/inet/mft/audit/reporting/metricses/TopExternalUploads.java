/*
 * Tallies log records by server message when their server status matches one fixed status string,
 * using a TopMetricsBase for storage. update skips records with a different status or no server
 * message and increments the entry for the message otherwise. getEntries, getFilenames and
 * getFileCount read from that same base, so they reflect every accepted record since reset was
 * last called. copy yields an independent instance with a copy-constructed base, and accept
 * dispatches to a visitor typed for this class.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopExternalUploads implements Metrics<TopExternalUploads.Visitor> {

    private static final String STATUS = decode(toChars(""));

    private final TopMetricsBase base;
    private static final String DESCRIPTION = decode(toChars(""));

    public TopExternalUploads() {
        this(new TopMetricsBase());
    }

    private TopExternalUploads(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, LogRecord record) {
        // A record is counted only when it passes both checks; either failure leaves the base
        // unchanged.
        if (!record.serverStatusEquals(STATUS) || !record.hasServerMessage()) {
            return;
        }
        base.incrementEntry(record.getServerMessage());
    }

    public void reset() {
        base.reset();
    }

    public TopExternalUploads copy() {
        return new TopExternalUploads(new TopMetricsBase(base));
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    /**
     * Returns the base's keys, which are the server messages counted by update.
     */
    public String[] getFilenames() {
        return base.getKeys();
    }

    /**
     * Reads the count for one server message; the value for a key never seen depends on
     * TopMetricsBase.getValue.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    /**
     * Equality is decided by runtime class only, ignoring the tallies.
     */
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    public String toString() {
        return DESCRIPTION;
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopExternalUploads metrics) throws Visitable.VisitorException;
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 89);
        }
        return chars;
    }

    private static String decode(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 6 : i % 5 == 1 ? 10 : i % 5 == 2 ?
                    65 : i % 5 == 3 ? 127 : 89));
        }
        return new String(string).intern();
    }
}
