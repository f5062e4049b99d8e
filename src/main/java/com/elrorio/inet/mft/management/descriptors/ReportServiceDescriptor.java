/*
 * Wraps an array of Report objects, refusing null and defaulting to an empty array. setReports
 * keeps the caller's array reference and getReports hands back that same reference, so changes to
 * its slots on either side are shared. toString renders the reports through ArrayTools between a
 * decoded header and a closing brace.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor {

    private Report[] reports;


    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
        this(new Report[0]);
    }


    public Report[] getReports() {
        return reports;
    }

    /**
     * Assert.notNull runs before the assignment, so every constructor path goes through the same
     * null check.
     */
    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
    }


    @Override
    public String toString() {
        return header + ArrayTools.toString(reports) + '}';
    }

    private static final String header = decode(toChars(""));


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by index modulo 5, in place, and then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 0x6F;
                    break;
                case 1: key = 0x0E;
                    break;
                case 2: key = 0x25;
                    break;
                case 3: key = 0x37;
                    break;
                default: key = 0x63;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
