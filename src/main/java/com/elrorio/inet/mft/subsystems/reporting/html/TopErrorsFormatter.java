/*
 * Turns TopErrors metrics into a table of up to 50 error entries and a chart of up to 5. Each
 * entry pairs an error string from getErrors, in the order returned, with its count from
 * getErrorCount. ERROR and COUNT are decoded at class initialization and name the table columns
 * and the chart's labels. Setting HtmlMetricsFormatter.limitRows makes both loops stop after one
 * entry.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsFormatter extends HtmlMetricsFormatter {
    private static final String ERROR = decode(toCharArray(""));
    private static final String COUNT = decode(toCharArray(""));
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

    public TopErrorsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // Matches only the exact TopErrors class; subclasses return false.
        return TopErrors.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
    	var onlyOnce = HtmlMetricsFormatter.limitRows;
        TopErrors topErrors = (TopErrors)metrics;
        String[] errors = topErrors.getErrors();

        // Picks the smaller of the error count and 50, so 3 errors give 3 rows and 120 give 50.
        int rows = errors.length < 50 ? errors.length : 50;
        Object[][] values = new Object[rows][];
        for (int i = 0; i < rows; i++) {
            String error = errors[i];
            // The tally is fetched by error text.
            long count = topErrors.getErrorCount(error);

            values[i] = new Object[] { error, count };
            // When the flag is set, values[0] is the only row filled.
            if (onlyOnce) break;
        }

        String[] cols = new String[] { ERROR, COUNT };

        // getTitle sees the capped row count.
        String title = getTitle(metrics, rows);

        return new Table(title, cols, values);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
    	var onlyOnce = HtmlMetricsFormatter.limitRows;
        TopErrors topErrors = (TopErrors)metrics;
        String[] errors = topErrors.getErrors();

        // At most 5 errors are charted, so 2 give 2 and 9 give 5.
        int rows = errors.length < 5 ? errors.length : 5;


        String title = getTitle(metrics, rows);
        Chart chart = new Chart(title, ERROR, COUNT);

        for (int i = 0; i < rows; i++) {
            // Here count holds the error text and j its tally, which is boxed for addValue.
            String count = errors[i];
            long j = topErrors.getErrorCount(count);

            chart.addValue(count, new Long(j));
            if (onlyOnce) break;
        }

        return chart;
    }

    /**
     * chars aliases the fresh array. For a one-character literal the first char takes XOR 21 here
     * and XOR 4 in decode.
     */
    private static char[] toCharArray(String encodedString) {
        char[] toReturn = encodedString.toCharArray();
        char[] chars = toReturn;
        int length = encodedString.length();

        if (length < 2) {
        	// strings shorter than two characters get an extra XOR on the first character
            chars[0] ^= 21;
        }

        return toReturn;
    }

    /**
     * Applies the five-key XOR cycle in place by index mod 5 (index 5 wraps to key 4) and interns
     * the result.
     */
    private static String decode(char[] encodedData) {
        int length = encodedData.length;

        for (int i = 0; length > i; i++) {
            char encodedChar = encodedData[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 'D';
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = '\025';
            }

            encodedData[i] = (char)(encodedChar ^ key);
        }

        return (new String(encodedData)).intern();
    }
}
