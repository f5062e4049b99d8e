/*
 * Turns TopExternalUploads metrics into a table of up to 50 entries and a chart of up to 5. Each
 * entry is a filename, taken in getFilenames order, and its getFileCount value. Titles come from
 * getTitle with the capped count, and the labels FILE and COUNT are decoded once at class
 * initialization. When HtmlMetricsFormatter.limitRows is true, only the first entry of each loop
 * is produced.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;

public class TopExternalUploadsFormatter extends HtmlMetricsFormatter {
    private static final String FILE = decode(toCharArray(""));
    private static final String COUNT = decode(toCharArray(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalUploadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Only the exact TopExternalUploads class is supported; null metrics throws from getClass.
        return TopExternalUploads.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
    	var allDone = HtmlMetricsFormatter.limitRows;
        TopExternalUploads topExternalUploads = (TopExternalUploads)metrics;
        String[] filenames = topExternalUploads.getFilenames();

        // Rows are capped at 50, so 200 names give 50 and 7 give 7.
        int rows = filenames.length < 50 ? filenames.length : 50;
        Object[][] values = new Object[rows][];
        for (int i = 0; i < rows; i++) {
            String filename = filenames[i];
            // Each count is fetched using the filename as the key.
            long count = topExternalUploads.getFileCount(filename);

            values[i] = new Object[] { filename, count };
            // Setting the flag ends the loop after the first row.
            if (allDone) break;
        }

        String[] cols = new String[] { FILE, COUNT };
        // getTitle receives the capped row count.
        String title = getTitle(metrics, rows);

        return new Table(title, cols, values);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
    	var allDone = HtmlMetricsFormatter.limitRows;
        TopExternalUploads topExternalUploads = (TopExternalUploads)metrics;
        String[] filenames = topExternalUploads.getFilenames();

        // At most 5 points are charted, so 6 names give 5.
        int rows = filenames.length < 5 ? filenames.length : 5;


        String title = getTitle(metrics, rows);
        Chart chart = new Chart(title, FILE, COUNT);

        for (int i = 0; i < rows; i++) {
            String ext = filenames[i];
            long count = topExternalUploads.getFileCount(ext);

            // The primitive count is boxed for addValue.
            chart.addValue(ext, new Long(count));
            if (allDone) break;
        }

        return chart;
    }

    /**
     * The fresh array is returned through its alias. A one-character literal's first char is XORed
     * with 90 here and again with key 7 in decode.
     */
    private static char[] toCharArray(String encodedString) {
        char[] toReturn = encodedString.toCharArray();
        char[] chars = toReturn;
        int length = encodedString.length();

        if (length < 2) {
        	// strings shorter than two characters get an extra XOR on the first character
            chars[0] ^= 90;
        }

        return toReturn;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 (index 3 uses 'S') and returns the
     * interned string.
     */
    private static String decode(char[] encodedData) {
        int length = encodedData.length;

        for (int i = 0; length > i; i++) {
            char encodedChar = encodedData[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = '1';
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 'S';
                    break;
                default:
                    key = 'Z';
            }

            encodedData[i] = (char)(encodedChar ^ key);
        }

        return (new String(encodedData)).intern();
    }
}
