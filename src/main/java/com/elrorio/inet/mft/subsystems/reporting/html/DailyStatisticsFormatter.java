/*
 * Renders per-day average upload and download volumes from DailyStatistics as a chart and a table,
 * numbering days from 1. HtmlMetricsFormatter drives the work: it calls createChart and
 * createTable and formats whatever they return. Both builders read the same two average arrays for
 * getInnerPeriods() entries. Headings are static strings decoded once, when the class loads, by
 * the private XOR helpers at the end.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;

public class DailyStatisticsFormatter extends HtmlMetricsFormatter {

    private static final String TITLE_DAY = unscramble(scrambleToChars(""));
    /**
     * labels[0] fills the first Table and Chart argument, labels[2] is paired with uploads and
     * labels[1] with downloads, so swapping indexes here swaps headings, not data.
     */
    private static final String[] labels = {
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars(""))
    };

    public DailyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics m) {
        // Exact class match, so a subclass of DailyStatistics is not accepted.
        return DailyStatistics.class.equals(m.getClass());
    }

    protected Table createTable(Metrics m) {
        DailyStatistics dailyStatistics = (DailyStatistics) m;
        // Sized from getInnerPeriods(), and both average arrays are read up to the same count, so
        // they must be at least that long.
        Object[][] values = new Object[dailyStatistics.getInnerPeriods()][];
        double[] uploads = dailyStatistics.getAverageUploads();
        double[] downloads = dailyStatistics.getAverageDownloads();

        for (int i = 0, len = dailyStatistics.getInnerPeriods(); i < len; i++) {
            // Days are 1-based: with three inner periods the rows read 1, 2, 3. The table gets
            // ByteFormat text, while the chart keeps raw doubles.
            values[i] = new Object[]{i + 1, ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};
            // While the shared limitRows flag is set, only row 0 is filled and the later slots of
            // values stay null.
            if (limitRows) break;
        }

        return new Table(labels[0], new String[]{TITLE_DAY, labels[2], labels[1]}, values);
    }

    protected Chart createChart(Metrics m) {
        DailyStatistics dailyStatistics = (DailyStatistics) m;
        double[] uploads = dailyStatistics.getAverageUploads();
        double[] downloads = dailyStatistics.getAverageDownloads();
        // Must come before the Chart, whose constructor takes the measurement's unit.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        Chart chart = new Chart(labels[0], TITLE_DAY, measurement.unit, new String[]{labels[2], labels[1]});
        for (int i = 0, len = dailyStatistics.getInnerPeriods(); i < len; i++) {
            chart.addValues(i + 1, new Number[]{
                    uploads[i],
                    downloads[i]
            });
            if (limitRows) break;
        }

        return chart;
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here, its character XORed with 104 before
        // decoding.
        if (chars.length < 2) chars[0] ^= 104;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // Decodes in place, overwriting the given array; position 7, for example, uses 7 % 5 = 2
        // and so key 56.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        // Only the position modulo 5 matters, so the key sequence repeats every five characters.
        switch (position % 5) {
            case 0:
                return 3;
            case 1:
                return 87;
            case 2:
                return 56;
            case 3:
                return 39;
            default:
                return 0x68;
        }
    }
}
