/*
 * Builds a user table of at most 50 rows and a chart of at most 5 points from a TopUsers metric,
 * each entry pairing a name from getUsernames() with its session count. Names keep the array's
 * order, and the two column labels are XOR-decoded from literals when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

/**
 * Formats {@link TopUsers} metrics as a table and a chart.
 *
 * @see HtmlMetricsFormatter
 */
public class TopUsersFormatter extends HtmlMetricsFormatter { private static final String USERNAME 
= unscramble(scrambleToChars("")); private static final String SESSIONS = unscramble(scrambleToChars("")); private static final int MAX_TABLE_ENTRIES = 50; private static final int MAX_CHART_ENTRIES = 5;
 public TopUsersFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) { super(chartFormatter, tableFormatter); }
 /**
  * Exact class equality, so subclasses of TopUsers are rejected.
  */
 public boolean supports(Metrics metrics) { return TopUsers.class.equals(metrics.getClass()); }
 /**
  * The row count is the smaller of the username count and 50, e.g. 200 names give 50 rows. A set
  * limitRows flag ends the loop after the first row.
  */
 @Override protected Table createTable(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopUsers topUsers = (TopUsers) metrics; String[] usernames = topUsers.getUsernames(); int size = usernames.length; int maxEntries = size < MAX_TABLE_ENTRIES ? size : MAX_TABLE_ENTRIES; Object[][] data = new Object[maxEntries][]; for (int i = 0; i < maxEntries; i++) { String username = usernames[i]; long count = topUsers.getSessionCount(username); data[i] = new Object[]{username, count}; if (limitRows) { break; } } String[] columnNames = {USERNAME, SESSIONS}; String title = getTitle(metrics, maxEntries); return new Table(title, columnNames, data); }
 /**
  * Capped at 5 points, so 3 users give 3; the title uses that capped count.
  */
 @Override protected Chart createChart(Metrics metrics) { boolean limitRows = HtmlMetricsFormatter.limitRows; TopUsers topUsers = (TopUsers) metrics; String[] usernames = topUsers.getUsernames(); int size = usernames.length; int maxEntries = size < MAX_CHART_ENTRIES ? size : MAX_CHART_ENTRIES; String title = getTitle(metrics, maxEntries); Chart chart = new Chart(title, USERNAME, SESSIONS); for (int i = 0; i < maxEntries; i++) { String username = usernames[i]; long count = topUsers.getSessionCount(username); chart.addValue(username, new Long(count)); if (limitRows) { break; } } return chart; }
	/**
	 * Prepares an encoded string constant for decoding.
	 */
	private static char[] scrambleToChars(String str) {
		char[] scrambled = str.toCharArray();
		if(scrambled.length < 2) scrambled[0] ^=  6;
		return scrambled;
	}
	/**
	 * Decodes a string constant with a repeating XOR key.
	 */
	private static String unscramble(char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			// Each char is XORed with one of five key values chosen by its index mod 5, so index 7
			// uses the third value.
			data[i] ^= i % 5 == 0 ?  53 : 
			           i % 5 == 1 ? 108 : 
			           i % 5 == 2 ?  70 : 
			           i % 5 == 3 ?  70 : 
			                          6 ;
		}
		return new String(data).intern();
	}
}
