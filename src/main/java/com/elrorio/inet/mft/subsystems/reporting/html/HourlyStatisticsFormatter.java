/*
 * Renders HourlyStatistics average upload and download volumes per hour as a chart and a table for
 * HtmlMetricsFormatter. Hours are numbered from 0, so the row index itself is the hour label in
 * both outputs. The chart and table read the same two average arrays for getInnerPeriods()
 * entries. Headings are static strings decoded once at class load by the private XOR helpers
 * below.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

public class HourlyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_HOUR = unscramble(scrambleToChars(""));
    /**
     * labels[0] fills the first Table and Chart argument, labels[2] heads uploads and labels[1]
     * downloads.
     */
    private static final String[] labels = {
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars(""))
    };

    public HourlyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics m) {
        return HourlyStatistics.class.equals(m.getClass());
    }

    protected Table createTable(Metrics m) {
        HourlyStatistics hourlyStatistics = (HourlyStatistics) m;
        // One slot per inner period; the average arrays are read at the same indexes, so they must
        // be at least this long.
        Object[][] values = new Object[hourlyStatistics.getInnerPeriods()][];
        double[] uploads = hourlyStatistics.getAverageUploads();
        double[] downloads = hourlyStatistics.getAverageDownloads();

        for (int i = 0, len = hourlyStatistics.getInnerPeriods(); i < len; i++)
        {
            // Hours are 0-based: with 24 inner periods the rows run 0 to 23. Values become
            // ByteFormat text for the table.
            values[i] = new Object[]{i, ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};
            // With limitRows set, only the first row is built and the later slots of values remain
            // null.
            if (limitRows) break;
        }

        return new Table(labels[0], new String[]{
                TITLE_HOUR,
                labels[2],
                labels[1]}, values);
    }

    protected Chart createChart(Metrics m) {
        HourlyStatistics hourlyStatistics = (HourlyStatistics) m;
        double[] uploads = hourlyStatistics.getAverageUploads();
        double[] downloads = hourlyStatistics.getAverageDownloads();
        // Computed before the Chart because its unit is a constructor argument.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        Chart chart = new Chart(labels[0], TITLE_HOUR, measurement.unit, new String[]{labels[2], labels[1]});
        for (int i = 0, len = hourlyStatistics.getInnerPeriods(); i < len; i++) {
            // Chart points keep the raw doubles, labelled by the 0-based hour.
            chart.addValues(i, new Number[]{
                    uploads[i],
                    downloads[i]});
            if (limitRows) break;
        }
        return chart;
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here, XORed with 52.
        if (chars.length < 2) chars[0] ^= 52;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // Rewrites the passed array; position 3 uses key 84, and position 8 wraps to the same key.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        // Position modulo 5 selects the key, which repeats every five characters.
        switch (position % 5) {
            case 0:
                return 55;
            case 1:
                return 48;
            case 2:
                return 82;
            case 3:
                return 84;
            default:
                return 52;
        }
    }
}
