/*
 * Counts distinct server IP addresses among log records whose server status equals STATUS_GENERAL,
 * as an audit-report metric. update adds each qualifying address to a HashSet, so repeats
 * collapse, and getValue reports the set's size. reset clears the set, copy builds a new instance
 * around CollectionTools.copy of it, and accept dispatches to the nested Visitor. The status
 * string and the toString text are built once in the static block.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Visitable;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics<TotalUniqueIps.Visitor> {

    private static final String STATUS_GENERAL;
    /**
     * A raw Set of IP strings; getValue reports membership, not how many records were added.
     */
    private Set uniqueIps;
    private static final String description;

    static {
        STATUS_GENERAL = unscramble(scrambleChars(""));
        description = unscramble(scrambleChars(""));
    }

    public TotalUniqueIps() {
        this(new HashSet());
    }

    private TotalUniqueIps(Set uniqueIps) {
        this.uniqueIps = uniqueIps;
    }

    @Override
    public void update(
            Report report,
            LogRecord record) {
        String ip = record.getServerIP();
        // Records without a server IP are skipped before the status test, so a null never enters
        // the set.
        if (ip == null) {
            return;
        }
        if (record.serverStatusEquals(STATUS_GENERAL)) {
            // Records from A, B, then A again leave {A, B}, so getValue returns 2.
            uniqueIps.add(ip);
        }
    }

    @Override
    public void reset() {
        uniqueIps.clear();
    }

    @Override
    public TotalUniqueIps copy() {
        return new TotalUniqueIps(CollectionTools.copy(uniqueIps));
    }

    @Override
    public Object accept(Visitor visitor)
            throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        // The set's int size, widened to long.
        return uniqueIps.size();
    }

    /**
     * Returns the live set, so changes made through it alter this metric directly.
     */
    public Set getUniqueIps() {
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        // HashSet's copy constructor takes a snapshot, so later changes to the argument do not
        // reach this metric.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        return true;
    }

    @Override
    public String toString() {
        return description;
    }

    // Single-character input gets an extra XOR with the last key value
    private static char[] scrambleChars(String chars) {
        char[] value = chars.toCharArray();

        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0x5c);
        }

        return value;
    }

    // XORs each character with a repeating five-value key and interns the result
    private static String unscramble(char[] value) {
        int mask = 0x5c;
        for(int index =0; index < value.length; index++) {
            switch(index % 5) {
                case 0: {
                    mask = 0x4d;
                    break;
                }
                case 1: {
                    mask = 0x40;
                    break;
                }
                case 2: {
                    mask = 0x23;
                    break;
                }
                case 3: {
                    mask = 0x29;
                    break;
                }
                default: {
                    mask = 0x5c;
                    break;
                }
            }
            value[index] = (char) (value[index] ^ mask);
        }

        return (new String(value)).intern();
    }

    public static interface Visitor extends com.elrorio.util.Visitable.VisitorBase {

        Object handle(TotalUniqueIps target)
                throws Visitable.VisitorException;
    }
}
