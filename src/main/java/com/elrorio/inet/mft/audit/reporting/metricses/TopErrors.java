/*
 * Tallies log records by their full server status when that status starts with any of a fixed set
 * of prefixes, keeping the counts in a TopMetricsBase. update reads the status, drops it if null
 * or unmatched, and increments the entry keyed by the whole status string. getErrors and
 * getErrorCount read keys and counts back from the same base; reset clears it and copy duplicates
 * it into an independent instance. accept dispatches to a visitor typed for this class.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopErrors implements Metrics<TopErrors.Visitor> {

    /**
     * Prefixes tried in array order by isErrorCode; the first one the status starts with decides a
     * match.
     */
    private static final String[] ERRORS = new String[]{"", "", ""};

    private final TopMetricsBase base;
    private static final String DESCRIPTION = decode(toChars(""));

    public TopErrors() {
        this(new TopMetricsBase());
    }

    private TopErrors(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, LogRecord record) {
        String serverStatus = record.getServerStatus();
        // The null test has to come first, because isErrorCode calls startsWith on the code and
        // would fail on null.
        if (serverStatus == null || !isErrorCode(serverStatus)) {
            return;
        }
        // The key is the full status, not the matched prefix, so two statuses sharing a prefix are
        // counted as separate entries.
        base.incrementEntry(serverStatus);
    }

    public void reset() {
        base.reset();
    }

    public TopErrors copy() {
        return new TopErrors(new TopMetricsBase(base));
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
     * Returns true at the first prefix the code starts with and false once all are checked without
     * a match; an empty prefix array would reject every code.
     */
    private boolean isErrorCode(String code) {
        for (String error : ERRORS) {
            if (code.startsWith(error)) {
                return true;
            }
        }
        return false;
    }

    public String[] getErrors() {
        return base.getKeys();
    }

    /**
     * Looks up the tally for one full status string as stored by update; the result for an unseen
     * status comes from TopMetricsBase.getValue.
     */
    public long getErrorCount(String errorCode) {
        return base.getValue(errorCode);
    }

    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    public String toString() {
        return DESCRIPTION;
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopErrors metrics) throws Visitable.VisitorException;
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 91);
        }
        return chars;
    }

    private static String decode(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 79 : i % 5 == 1 ? 51 : i % 5 == 2 ?
                    101 : i % 5 == 3 ? 124 : 91));
        }
        return new String(string).intern();
    }
}
