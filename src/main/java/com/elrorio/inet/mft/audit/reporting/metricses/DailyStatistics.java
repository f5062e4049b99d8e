package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable;

import java.util.Date;

public class DailyStatistics implements Metrics<DailyStatistics.Visitor> {

    private final static int DAYS_PER_MONTH = 31;
    private final DateMetricsBase base;

    public DailyStatistics() {
        this(new DateMetricsBase(DAYS_PER_MONTH));
    }

    private DailyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    public void update(Report report, LogRecord record) {
        Date date = record.getDate();
        int day = DateTools.getDay(date) - 1;
        this.base.update(record, DateRange.getMonth(date), day);
    }

    public void reset() {
        this.base.reset();
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public DailyStatistics copy() {
        return new DailyStatistics(new DateMetricsBase(this.base));
    }

    public int getInnerPeriods() {
        return this.base.getInnerPeriods();
    }

    public double[] getUploads() {
        return this.base.getUploads();
    }

    public void setUploads(double[] uploads) {
        this.base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return this.base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        this.base.setDownloads(downloads);
    }

    public double[] getAverageUploads() {
        return this.base.getAverageUploads();
    }

    public double[] getAverageDownloads() {
        return this.base.getAverageDownloads();
    }

    public int getCounter() {
        return this.base.getCounter();
    }

    public void setCounter(int counter) {
        this.base.setCounter(counter);
    }

    /**
     * Returns <code>true</code> if the receiver is equal to the other, and <code>false</code> otherwise.
     *
     * @param obj an instance of type DailyStatistics that will be compared for equality.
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
        Object handle(DailyStatistics metrics) throws Visitable.VisitorException;
    }

    /**
     * The <code>String</code> description for this object.
     */
    private static final String description = decode(xorChars(""));

    private static char[] xorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length < 2)
            str[0] ^= 11;
        return str;
    }

    private static String decode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= (i % 5 == 0) ? 3 : (i % 5 == 1) ? 47 : (i % 5 == 2) ? 51 : (i % 5 == 3) ? 32 : 11;
        }
        return new String(str).intern();
    }
}
