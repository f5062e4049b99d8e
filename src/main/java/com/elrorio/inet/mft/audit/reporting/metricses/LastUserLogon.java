package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastUserLogon implements Metrics<LastUserLogon.Visitor> {

    private static final String STATUS;
    private Map<String, Date> logons;

    static {
        STATUS = decode(xorChars(""));
    }

    public LastUserLogon() {
        this(new HashMap());
    }

    private LastUserLogon(Map<String, Date> logons) {
        this.logons = logons;
    }

    public void update(Report report, LogRecord record) {
        if (!record.serverStatusEquals(STATUS)) {
            return;
        }
        String username = record.getUsername();
        if (StringTools.isValidString(username)) {
            this.logons.put(username, record.getDate());
        }
    }

    public void reset() {
        this.logons.clear();
    }

    public Map<String, Date> getLogons() {
        return this.logons;
    }

    public void setLogons(Map<String, Date> logons) {
        this.logons = logons;
    }

    public LastUserLogon copy() {
        return new LastUserLogon(CollectionTools.copy(this.logons));
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    /**
     * Returns <code>true</code> if the receiver is equal to the other, and <code>false</code> otherwise.
     *
     * @param obj an instance of type LastUserLogon that will be compared for equality.
     * @return <code>true</code> if the receiver is equal to the other, and <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Identity check
        if (this == obj) return true;

        // Null and type check
        if (obj == null || getClass() != obj.getClass()) return false;

        return true;
    }

    /**
     * Returns the <code>String</code> description for this object.
     *
     * @return The <code>String</code> description for this object.
     */
    public String toString() {
        return description;
    }

    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(LastUserLogon metrics) throws Visitable.VisitorException;
    }

    /**
     * The <code>String</code> description for this object.
     */
    private static final String description = decode(xorChars(""));

    private static char[] xorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length < 2)
            str[0] ^= 75;
        return str;
    }

    private static String decode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= (i % 5 == 0) ? 111 : (i % 5 == 1) ? 6 : (i % 5 == 2) ? 98 : (i % 5 == 3) ? 31 : 75;
        }
        return new String(str).intern();
    }
}
