/*
 * Builds a two-column table of users and their last logon time from LastUserLogon, sorted by user
 * name. createChart is not overridden, so no chart is produced. The logons map supplies both the
 * sorted key order and the Date looked up for each row. The title, headers and date pattern are
 * static strings decoded at class load by the private XOR helpers.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LastUserLogonFormatter extends HtmlMetricsFormatter {

    /**
     * strings[2] is the title, strings[0] and strings[3] the two column headers, and strings[1]
     * the SimpleDateFormat pattern.
     */
    private static final String[] strings = {
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars("")),
            unscramble(scrambleToChars(""))
    };

    public LastUserLogonFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics m) {
        return LastUserLogon.class.equals(m.getClass());
    }

    protected Table createTable(Metrics m) {
        LastUserLogon lastUserLogon = (LastUserLogon) m;
        String title = strings[2];
        Map logons = lastUserLogon.getLogons();
        List users = new LinkedList(logons.keySet());
        // Uses natural ordering, so keys must be mutually comparable; the loop then casts each one
        // to String.
        Collections.sort(users);
        // Sized from the map, so an empty map yields a table with no rows.
        Object[][] rowData = new Object[logons.size()][2];
        // Built per call rather than shared, since SimpleDateFormat instances are not thread-safe.
        DateFormat df = new SimpleDateFormat(strings[1]);
        int i = 0;

        for (Iterator it = users.iterator(); it.hasNext(); i++)
        {
            String user = (String) it.next();
            rowData[i][0] = user;
            // Each map value must be a Date for this cast to succeed.
            rowData[i][1] = df.format((Date) logons.get(user));
            // While limitRows is set, only the first user is filled and every other row keeps two
            // null cells.
            if (limitRows) break;
        }

        return new Table(title, new String[]{
                strings[0],
                strings[3]}, rowData);
    }

    private static char[] scrambleToChars(String str) {
        char[] chars = str.toCharArray();
        // A one-character input is XORed with 126 here.
        if (chars.length < 2) chars[0] ^= 126;
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int index = 0, keyIndex = 0;
        // In-place decode; position 4 uses key 126, and position 5 wraps back to 67.
        for (char c : chars) chars[index++] = (char) (c ^ keyAt(keyIndex++));
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 67;
            case 1:
                return 64;
            case 2:
                return 77;
            case 3:
                return 123;
            default:
                return 126;
        }
    }
}
