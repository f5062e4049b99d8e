/*
 * Keeps a per-instance count of log records whose server status matches a fixed static string, for
 * an audit report. Each update call checks the status and increments on a match; reset clears the
 * count, copy duplicates it into a new object and accept performs visitor dispatch. The match
 * string and the toString text are initialised once in a static block that feeds each literal
 * through scrambleChars and then unscramble, so they are ready before any instance calls update.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalFileAttachmentsSent implements Metrics<TotalFileAttachmentsSent.Visitor> {

    private static final String STATUS;
    private long value;
    private static final String description;

    static {
        STATUS = unscramble(scrambleChars(""));
        description = unscramble(scrambleChars(""));
    }

    public TotalFileAttachmentsSent() {
        this(0);
    }

    private TotalFileAttachmentsSent(long value) {
        this.value = value;
    }

    @Override
    public void update(
            Report report,
            LogRecord record) {
        // Non-matching records return at once, so a stream of five records with two matches ends
        // at 2.
        if (!record.serverStatusEquals(STATUS)) {
            return;
        }
        value += 1;
    }

    @Override
    public void reset() {
        value = 0;
    }

    @Override
    public TotalFileAttachmentsSent copy() {
        // Goes through the private constructor so the snapshot carries the current count rather
        // than zero.
        return new TotalFileAttachmentsSent(value);
    }

    @Override
    public Object accept(Visitor visitor)
            throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    /**
     * There is no range check; a negative value is stored as given.
     */
    public void setValue(long value) {
        this.value = value;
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
            value[0] = (char) (value[0] ^ 0x18);
        }

        return value;
    }

    // XORs each character with a repeating five-value key and interns the result
    private static String unscramble(char[] value) {
        int mask = 0x18;
        for(int index =0; index < value.length; index++) {
            // index % 5 selects the mask: remainders 0 to 3 each have a case and 4 uses the
            // default.
            switch(index % 5) {
                case 0: {
                    mask = 0x79;
                    break;
                }
                case 1: {
                    mask = 0x78;
                    break;
                }
                case 2: {
                    mask = 0x5;
                    break;
                }
                case 3: {
                    mask = 0x3f;
                    break;
                }
                default: {
                    mask = 0x18;
                    break;
                }
            }
            value[index] = (char) (value[index] ^ mask);
        }

        // A new String is built from the altered array, then interned so equal values share one
        // pooled instance.
        return (new String(value)).intern();
    }

    public static interface Visitor extends com.elrorio.util.Visitable.VisitorBase {

        Object handle(TotalFileAttachmentsSent target)
                throws Visitable.VisitorException;
    }
}
