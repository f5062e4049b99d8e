/*
 * Base class for the HTML metric formatters. format asks a subclass for a Chart and a Table,
 * renders each through the injected ChartFormatter and TableFormatter, and joins the two results,
 * chart first. Subclasses override supports plus either or both builders, and a builder that
 * returns null contributes an empty string. The limitRows flag and the image counter are static,
 * so every subclass and instance shares them.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.util.Assert;

import java.io.File;

public abstract class HtmlMetricsFormatter implements MetricsFormatter {

    /**
     * Process-wide counter behind image filenames, read and advanced only under the class lock in
     * nexImageId.
     */
    private static long imageId = 0L;
    private final ChartFormatter chartFormat;
    private final TableFormatter tableFormat;
    /**
     * Public and static, so setting it affects every formatter at once; the period and logon
     * subclasses stop their row loops after the first row while it is true.
     */
    public static boolean limitRows = false;

    private static final String[] fragments = {
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars(""))
    };

    protected static synchronized long nexImageId() {
        // Post-increment: the first call returns 0, the next 1, and so on.
        return imageId++;
    }

    public HtmlMetricsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        // Both formatters are later used without null checks, so both are required here.
        Assert.notNull(chartFormat);
        this.chartFormat = chartFormat;
        Assert.notNull(tableFormat);
        this.tableFormat = tableFormat;
    }

    public String getMimeType() {
        return fragments[3];
    }

    public String format(Metrics m, FormatterEnvironment environment) throws FormatterException {
        try {
            // Chart markup comes first, then the table; a failure in either aborts the whole
            // result.
            return formatChart(m, environment.getWorkingDirectory()) +
                    formatTable(m);
        } catch (Exception e) {
            // Any exception, checked or runtime, from building or rendering is wrapped, so callers
            // only ever see FormatterException.
            throw new FormatterException(e);
        }
    }

    protected String formatChart(Metrics m, File dir) throws Exception {
        Chart chart = createChart(m);
        // The image name comes from getImageFilename and is handed to the chart formatter along
        // with the working directory; fragments[0] follows each rendered piece.
        return chart != null ?
                chartFormat.format(chart, dir, getImageFilename(m)) + fragments[0] :
                "";
    }

    protected Chart createChart(Metrics m) {
        return null;
    }

    protected String formatTable(Metrics m) throws Exception {
        Table table = createTable(m);
        return table != null ? tableFormat.format(table) + fragments[0] : "";
    }

    protected Table createTable(Metrics m) {
        return null;
    }

    protected String getTitle(Metrics plan, int type) {
        // Appends the type number after the metric's string form and a fixed separator.
        return plan.toString() + fragments[2] + type;
    }

    protected synchronized String getImageFilename(Metrics m) {
        // replaceAll treats fragments[1] as a regular expression and strips every match from
        // toString(). The appended counter keeps names distinct: the same metric formatted twice
        // gets suffixes 0 and then 1.
        return m.toString().replaceAll(fragments[1], "") + nexImageId();
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is altered, XORed with 79.
        if (chars.length < 2) chars[0] ^= 79;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // Decodes in place; position 6 gives 6 % 5 = 1 and so key 27.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 4;
            case 1:
                return 27;
            case 2:
                return 49;
            case 3:
                return 108;
            default:
                return 79;
        }
    }
}
