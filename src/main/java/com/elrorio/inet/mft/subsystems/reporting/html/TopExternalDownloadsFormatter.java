/*
 * Builds a table of up to 50 entries and a chart of up to 5 from TopExternalDownloads metrics.
 * Filenames come from getFilenames in the order returned, each paired with getFileCount for that
 * name. Titles come from getTitle using the capped count, and the decoded FILE and COUNT labels
 * name the columns and chart series. When HtmlMetricsFormatter.limitRows is true, each loop ends
 * after its first entry.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;

public class TopExternalDownloadsFormatter extends HtmlMetricsFormatter {
    private static final String FILE = decode(toCharArray(""));
    private static final String COUNT = decode(toCharArray(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalDownloadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Exact class comparison means a TopExternalDownloads subclass is rejected.
        return TopExternalDownloads.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
    	// Copied once, so the whole table uses one value of the flag.
    	var allDone = HtmlMetricsFormatter.limitRows;
        TopExternalDownloads topExternalDownloads = (TopExternalDownloads)metrics;
        String[] filenames = topExternalDownloads.getFilenames();

        // The row count is the smaller of the name count and 50, so 51 names give 50 rows.
        int rows = filenames.length < 50 ? filenames.length : 50;
        Object[][] values = new Object[rows][];
        for (int i = 0; i < rows; i++) {
            String filename = filenames[i];
            // The count is fetched by filename, so the order of the names decides the row order.
            long count = topExternalDownloads.getFileCount(filename);

            values[i] = new Object[] { filename, count };
            // With the flag set, the loop stops after row 0.
            if (allDone) break;
        }

        String[] cols = new String[] { FILE, COUNT };

        // The title is given the capped row count.
        String title = getTitle(metrics, rows);

        return new Table(title, cols, values);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
    	var allDone = HtmlMetricsFormatter.limitRows;
        TopExternalDownloads topExternalDownloads = (TopExternalDownloads)metrics;
        String[] filenames = topExternalDownloads.getFilenames();

        // The chart count is capped at 5, so 4 names give 4 points.
        int rows = filenames.length < 5 ? filenames.length : 5;


        String title = getTitle(metrics, rows);
        Chart chart = new Chart(title, FILE, COUNT);

        for (int i = 0; i < rows; i++) {
            String ext = filenames[i];
            long count = topExternalDownloads.getFileCount(ext);

            // The count is boxed into a Long for addValue.
            chart.addValue(ext, new Long(count));
            if (allDone) break;
        }

        return chart;
    }

    /**
     * chars and toReturn are the same fresh array. A one-character literal gets XOR 38 here on its
     * first char, then XOR with key '2' in decode.
     */
    private static char[] toCharArray(String encodedString) {
        char[] toReturn = encodedString.toCharArray();
        char[] chars = toReturn;
        int length = encodedString.length();

        if (length < 2) {
        	// strings shorter than two characters get an extra XOR on the first character
            chars[0] ^= 38;
        }

        return toReturn;
    }

    /**
     * Undoes the encoding in place by XORing with keys that repeat every five positions (index 9
     * uses the default key '&'), then interns the string.
     */
    private static String decode(char[] encodedData) {
        int length = encodedData.length;

        for (int i = 0; length > i; i++) {
            char encodedChar = encodedData[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = '2';
                    break;
                case 1:
                    key = ':';
                    break;
                case 2:
                    key = 'r';
                    break;
                case 3:
                    key = '+';
                    break;
                default:
                    key = '&';
            }

            encodedData[i] = (char)(encodedChar ^ key);
        }

        return (new String(encodedData)).intern();
    }
}
