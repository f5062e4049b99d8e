/*
 * Accumulates per-month transfer statistics from log records, delegating all bookkeeping to a
 * DateMetricsBase built with twelve inner periods. update reduces each record to its month index
 * and the year range that contains its date, and the base records the record under those two keys.
 * The upload, download, average and counter accessors all forward to that same base, so they share
 * one state until reset clears it. copy builds an independent instance around a copy-constructed
 * base, and accept hands the object to a visitor typed for this class.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.Range;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable;

import java.util.Date;

public class MonthlyStatistics implements Metrics<MonthlyStatistics.Visitor> {

    /**
     * Passed to the DateMetricsBase constructor as the number of inner periods, so instances made
     * by the public constructor report 12 from getInnerPeriods.
     */
    private static final int MONTHS_PER_YEAR = 12;

    private final DateMetricsBase base;
    private static final String DESCRIPTION = decode(toChars(""));

    public MonthlyStatistics() {
        this(new DateMetricsBase(MONTHS_PER_YEAR));
    }

    /**
     * Private, so the base is always either a fresh one from the public constructor or a copied
     * one from copy; the assertion rejects a null base before it is stored.
     */
    private MonthlyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    public void update(Report report, LogRecord record) {
        Date date = record.getDate();
        // The month index and the year range both come from the same record date, so a record
        // lands in that month's slot within that year's range; how the index is numbered is
        // decided by DateTools.
        int month = DateTools.getMonth(date);
        Range year = DateRange.getYear(date);
        base.update(record, year, month);
    }

    public void reset() {
        base.reset();
    }

    public MonthlyStatistics copy() {
        // Wrapping a copy-constructed base instead of sharing this one means the copy can be
        // updated or reset without changing the original's counts.
        return new MonthlyStatistics(new DateMetricsBase(base));
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }

    public double[] getUploads() {
        return base.getUploads();
    }

    public void setUploads(double[] uploads) {
        base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        base.setDownloads(downloads);
    }

    public double[] getAverageUploads() {
        return base.getAverageUploads();
    }

    public double[] getAverageDownloads() {
        return base.getAverageDownloads();
    }

    public int getCounter() {
        return base.getCounter();
    }

    public void setCounter(int counter) {
        base.setCounter(counter);
    }

    /**
     * Equality depends only on runtime class, so any two MonthlyStatistics instances compare equal
     * whatever their accumulated counts.
     */
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    public String toString() {
        return DESCRIPTION;
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(MonthlyStatistics metrics) throws Visitable.VisitorException;
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 39);
        }
        return chars;
    }

    /**
     * Rewrites the given array in place, XOR-ing each char with one of five keys chosen by its
     * index modulo 5, then returns the interned string.
     */
    private static String decode(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            string[i] = (char) (string[i] ^ (i % 5 == 0 ? 80 : i % 5 == 1 ? 41 : i % 5 == 2 ?
                    104 : i % 5 == 3 ? 93 : 39));
        }
        return new String(string).intern();
    }
}
