/*
 * Renders MonthlyStatistics average upload and download volumes per month as a chart and a table
 * for HtmlMetricsFormatter, numbering months from 1. The label layout differs from the daily and
 * hourly formatters: labels[1] is the first Table and Chart argument, labels[0] pairs with uploads
 * and labels[2] with downloads. Headings are static strings decoded once at class load by the
 * private XOR helpers below.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyStatisticsFormatter extends HtmlMetricsFormatter {

    /**
     * Header for the first column, which holds the month number.
     */
    private static final String TITLE_MONTH = unscramble(scrambleToChars(""));
    private static final String[] labels = {
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars(""))
    };

    public MonthlyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics m) {
        return MonthlyStatistics.class.equals(m.getClass());
    }

    protected Table createTable(Metrics m) {
        MonthlyStatistics monthlyStatistics = (MonthlyStatistics) m;
        // One row per inner period; both average arrays are indexed up to the same count.
        Object[][] values = new Object[monthlyStatistics.getInnerPeriods()][];
        double[] uploads = monthlyStatistics.getAverageUploads();
        double[] downloads = monthlyStatistics.getAverageDownloads();
        for (int i = 0, len = monthlyStatistics.getInnerPeriods(); i < len; i++) {
            // Months are 1-based: with 12 inner periods the rows are numbered 1 to 12. Values
            // become ByteFormat text here, while the chart keeps raw doubles.
            values[i] = new Object[]{i + 1, ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};
            // limitRows stops the loop after the first row, leaving the rest of values null.
            if (limitRows) break;
        }

        return new Table(labels[1], new String[]{
                TITLE_MONTH,
                labels[0],
                labels[2]}, values);
    }

    protected Chart createChart(Metrics m) {
        MonthlyStatistics monthlyStatistics = (MonthlyStatistics) m;
        double[] uploads = monthlyStatistics.getAverageUploads();
        double[] downloads = monthlyStatistics.getAverageDownloads();
        // Needed before building the Chart, whose constructor takes this unit.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        Chart chart = new Chart(labels[1], TITLE_MONTH, measurement.unit, new String[]{labels[0], labels[2]});
        for (int i = 0, len = monthlyStatistics.getInnerPeriods(); i < len; i++) {
            // Chart points carry the same 1-based month number as the table rows.
            chart.addValues(i + 1, new Number[]{
                    uploads[i],
                    downloads[i]});
            if (limitRows) break;
        }
        return chart;
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is XORed with 76 here.
        if (chars.length < 2) chars[0] ^= 76;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // Decodes the passed array in place; positions 2 and 3 both use key 10.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        // The key repeats every five positions.
        switch (position % 5) {
            case 0:
                return 126;
            case 1:
                return 15;
            case 2:
                return 10;
            case 3:
                return 10;
            default:
                return 76;
        }
    }
}
