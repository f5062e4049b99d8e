/*
 * Builds a host table of at most 50 rows and a chart of at most 5 points from a TopHosts metric,
 * pairing each host from getHosts() with its session count. Hosts are read in the array's order,
 * and the column labels come from XOR-encoded literals decoded when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

/**
 * Formats {@link TopHosts} metrics as a table and a chart.
 *
 * @see HtmlMetricsFormatter
 */
public class TopHostsFormatter extends HtmlMetricsFormatter { private static final String IP 
= unscramble(scrambleToChars("")); private static final String SESSIONS = unscramble(scrambleToChars("")); private static final int MAX_TABLE_ENTRIES = 50; private static final int MAX_CHART_ENTRIES = 5;
 public TopHostsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) { super(chartFormatter, tableFormatter); }
 /**
  * Compares exact classes, so a subclass of TopHosts is not matched.
  */
 public boolean supports(Metrics metrics) { return TopHosts.class.equals(metrics.getClass()); }
 /**
  * The row count is min(host count, 50): 120 hosts give 50 rows, 7 give 7. With limitRows set, the
  * loop stops after the first row.
  */
 @Override protected Table createTable(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopHosts topHosts = (TopHosts) metrics; String[] hosts = topHosts.getHosts(); int size = hosts.length; int maxEntries = size < MAX_TABLE_ENTRIES ? size : MAX_TABLE_ENTRIES; Object[][] data = new Object[maxEntries][]; for (int i = 0; i < maxEntries; i++) { String host = hosts[i]; long count = topHosts.getSessionCount(host); data[i] = new Object[]{host, count}; if (limitRows) { break; } } String[] columnNames = {IP, SESSIONS}; String title = getTitle(metrics, maxEntries); return new Table(title, columnNames, data); }
 /**
  * Capped at 5 points: 3 hosts give 3, 12 give 5.
  */
 @Override protected Chart createChart(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopHosts topHosts = (TopHosts) metrics; String[] hosts = topHosts.getHosts(); int size = hosts.length; int maxEntries = size < MAX_CHART_ENTRIES ? size : MAX_CHART_ENTRIES; String title = getTitle(metrics, maxEntries); Chart chart = new Chart(title, IP, SESSIONS); for (int i = 0; i < maxEntries; i++) { String host = hosts[i]; long count = topHosts.getSessionCount(host); chart.addValue(host, new Long(count)); if (limitRows) { break; } } return chart; }
	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] scrambleToChars(String str) {
		char[] scrambled = str.toCharArray();
		// Single-character input gets an extra XOR on its first char.
		if(scrambled.length < 2) scrambled[0] ^= 0x6b;
		return scrambled;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String unscramble(char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			// The key repeats every 5 positions and XOR is its own inverse; the array is changed
			// in place.
			data[i] ^= i % 5 == 0 ?  26 : 
			           i % 5 == 1 ?  33 : 
			           i % 5 == 2 ? 114 : 
			           i % 5 == 3 ? 104 : 
			                        107 ;
		}
		return new String(data).intern();
	}
}
