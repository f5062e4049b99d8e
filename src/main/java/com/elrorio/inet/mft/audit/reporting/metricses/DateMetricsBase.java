/*
 * Accumulates upload and download byte totals into a fixed number of slots, such as the 24 hours
 * used by HourlyStatistics or the 31 days used by DailyStatistics. It also counts how many
 * distinct outer periods (a day or a month) the records fell into, so that each average is a slot
 * total divided by that count. A caller passes update the record, the outer Range that contains
 * the record's date, and the slot index. updatePeriods registers the range before any bytes are
 * added. reset clears all state, and the copy constructor gives a second instance its own arrays.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Range;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateMetricsBase {

    private static final String STATUS_UPLOAD;
    private static final String STATUS_DOWNLOAD;

    static {
        STATUS_UPLOAD = decode(xorChars(""));
        STATUS_DOWNLOAD = decode(xorChars(""));
    }

    /**
     * Sets the length of both arrays at construction, but setUploads and setDownloads can later
     * install arrays of any length. update indexes the current arrays directly, so interval must
     * lie between 0 and that array's length minus 1.
     */
    private int innerPeriods;
    private double[] uploads;
    private double[] downloads;
    /**
     * Outer ranges seen so far; counter goes up by one each time a range is appended here.
     */
    private List<Range> periods;
    private int counter;

    public DateMetricsBase(int innerPeriods) {
        // Zero is accepted and gives empty arrays; a negative count fails the assertion.
        Assert.greaterOrEqual(innerPeriods, 0L, description);
        this.innerPeriods = innerPeriods;
        this.uploads = new double[this.innerPeriods];
        this.downloads = new double[this.innerPeriods];
        this.periods = CollectionTools.newLinkedList();
    }

    public DateMetricsBase(DateMetricsBase base) {
        this.innerPeriods = base.innerPeriods;
        // Cloning the arrays means later updates to the copy do not change this instance's totals,
        // and the reverse.
        this.uploads = base.uploads.clone();
        this.downloads = base.downloads.clone();
        this.periods = CollectionTools.copy(base.periods);
        this.counter = base.counter;
    }

    public int getInnerPeriods() {
        return this.innerPeriods;
    }

    /**
     * Returns the live array, so a caller that writes into it changes the stored totals.
     */
    public double[] getUploads() {
        return this.uploads;
    }

    public void setUploads(double[] uploads) {
        this.uploads = uploads;
    }

    public double[] getDownloads() {
        return this.downloads;
    }

    public void setDownloads(double[] downloads) {
        this.downloads = downloads;
    }

    public double[] getAverageUploads() {
        return this.getAverageValues(this.uploads);
    }

    public double[] getAverageDownloads() {
        return this.getAverageValues(this.downloads);
    }

    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * The period is registered before the status check, so a record matching neither status still
     * raises counter and lowers every average. The upload test comes first; a record that matches
     * it never reaches the download branch. A record without the matching byte field adds nothing.
     */
    public void update(LogRecord record, Range period, int interval) {
        this.updatePeriods(record.getDate(), period);
        if (record.serverStatusEquals(STATUS_UPLOAD) && record.inboundBytesSet()) {
            this.uploads[interval] += record.getInboundBytes();
        } else if (record.serverStatusEquals(STATUS_DOWNLOAD) && record.outboundBytesSet()) {
            this.downloads[interval] += record.getOutboundBytes();
        }

    }

    public void reset() {
        Arrays.fill(this.uploads, 0.0D);
        Arrays.fill(this.downloads, 0.0D);
        this.periods.clear();
        this.counter = 0;
    }

    /**
     * Scans the stored ranges in order and stops at the first one that contains the date. Only
     * when none does is the given period appended and counter incremented. Example for hourly use:
     * records at 10:00 and 14:00 on one day give counter 1; a record on the next day makes it 2.
     */
    public void updatePeriods(Date date, Range period) {
        Iterator iterator = this.periods.iterator();

        while (iterator.hasNext()) {
            Range range = (Range) iterator.next();
            if (range.includes(date)) {
                return;
            }
        }

        this.periods.add(period);
        ++this.counter;
    }

    private double[] getAverageValues(double[] values) {
        double[] result = new double[values.length];
        // With no periods recorded, an array of zeros is returned instead of dividing by zero.
        // Example: uploads[3] = 600 with counter 3 gives 200 for slot 3.
        if (this.counter == 0) {
            return result;
        }

        for (int i = 0; i < result.length; ++i) {
            result[i] = values[i] / (double) this.counter;
        }

        return result;
    }

    private static final String description = decode(xorChars(""));


    private static char[] xorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length < 2)
            str[0] ^= 114;
        return str;
    }

    private static String decode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= (i % 5 == 0) ? 42 : (i % 5 == 1) ? 31 : (i % 5 == 2) ? 33 : (i % 5 == 3) ? 74 : 114;
        }
        return new String(str).intern();
    }
}
