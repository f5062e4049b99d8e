/*
 * Builds a file table of at most 50 rows and a chart of at most 5 points from a TopUploads metric,
 * pairing each name from getFilenames() with its getFileCount value. Names are taken in the
 * array's order; the column labels are XOR-encoded literals decoded once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

/**
 * Formats {@link TopUploads} metrics as a table and a chart.
 *
 * @see HtmlMetricsFormatter
 */
public class TopUploadsFormatter extends HtmlMetricsFormatter { private static final String FILE 
= unscramble(scrambleToChars("")); private static final String COUNT = unscramble(scrambleToChars("")); private static final int MAX_TABLE_ENTRIES = 50; private static final int MAX_CHART_ENTRIES = 5;
 public TopUploadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) { super(chartFormatter, tableFormatter); }
 /**
  * Only the exact TopUploads class qualifies; subclasses return false.
  */
 public boolean supports(Metrics metrics) { return TopUploads.class.equals(metrics.getClass()); }
 /**
  * The row count is min(names, 50): 80 names give 50 rows, 4 give 4. If the shared limitRows flag
  * is on, the loop breaks after filling the first row. The title gets the computed count.
  */
 @Override protected Table createTable(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopUploads topUploads = (TopUploads) metrics; String[] filenames = topUploads.getFilenames(); int size = filenames.length; int maxEntries = size < MAX_TABLE_ENTRIES ? size : MAX_TABLE_ENTRIES; Object[][] data = new Object[maxEntries][]; for (int i = 0; i < maxEntries; i++) { String filename = filenames[i]; long count = topUploads.getFileCount(filename); data[i] = new Object[]{filename, count}; if (limitRows) { break; } } String[] columnNames = {FILE, COUNT}; String title = getTitle(metrics, maxEntries); return new Table(title, columnNames, data); }
 /**
  * Same walk capped at 5: 2 names give 2 points, 9 give 5; counts are boxed as Long.
  */
 @Override protected Chart createChart(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopUploads topUploads = (TopUploads) metrics; String[] filenames = topUploads.getFilenames(); int size = filenames.length; int maxEntries = size < MAX_CHART_ENTRIES ? size : MAX_CHART_ENTRIES; String title = getTitle(metrics, maxEntries); Chart chart = new Chart(title, FILE, COUNT); for (int i = 0; i < maxEntries; i++) { String filename = filenames[i]; long count = topUploads.getFileCount(filename); chart.addValue(filename, new Long(count)); if (limitRows) { break; } } return chart; }
	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] scrambleToChars(String str) {
		char[] scrambled = str.toCharArray();
		// An input of one character has its first char XORed with an extra value first.
		if(scrambled.length < 2) scrambled[0] ^= 0x67;
		return scrambled;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String unscramble(char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			data[i] ^= i % 5 == 0 ?   7 : 
			           i % 5 == 1 ?  68 : 
			           i % 5 == 2 ?  31 : 
			           i % 5 == 3 ?  83 : 
			                        103 ;
		}
		return new String(data).intern();
	}
}
