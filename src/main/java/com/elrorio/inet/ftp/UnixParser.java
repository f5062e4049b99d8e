package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parser for Unix style ("ls -l") directory listings:
 * {@code drwxr-xr-x 2 owner group 4096 Jan 1 12:00 name}; the group column may be missing,
 * the time column holds the year for older entries, and links end with {@code -> target}.
 */
public class UnixParser implements FtpFileParser {

    private static final String LINK_ARROW = " -> ";

    /**
     * Lines that name no entry are skipped; entries keep the order of the listing.
     */
    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            FtpFile file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    /**
     * @return the entry of the line, or null for lines such as "total 12" that name no entry.
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        int count = st.countTokens();
        // Fewer than 8 tokens cannot hold permissions, link count, owner, size, date, time and
        // name.
        if (count < 8) {
            return null;
        }
        String permission = st.nextToken();
        char type = permission.charAt(0);
        // The first char must be a type letter: file, directory, link, block, char, pipe or
        // socket.
        if ("-dlbcps".indexOf(type) < 0) {
            return null;
        }
        FtpFile file = new FtpFile("", line, this);
        file.setPermission(permission);
        st.nextToken(); // link count
        file.setOwner(st.nextToken());
        // rest starts at the group column, or at the size when the group column is missing.
        String[] rest = new String[count - 3];
        for (int i = 0; i < rest.length; i++) {
            rest[i] = st.nextToken();
        }
        // the size is the last number before the month name
        int month = -1;
        // Finds the first token starting with a letter right after a number. The bound leaves at
        // least day, time and one name token after it. Example: with a group, rest is "group 4096
        // Jan 1 12:00 a.txt" and month is 2; without one, it is 1.
        for (int i = 1; i < rest.length - 3; i++) {
            if (Character.isLetter(rest[i].charAt(0)) && isNumber(rest[i - 1])) {
                month = i;
                break;
            }
        }
        if (month < 0) {
            return null;
        }
        // Only month 2 means a group column sits before the size; any other position sets no
        // group.
        if (month == 2) {
            file.setGroup(rest[0]);
        }
        file.setFilesize(rest[month - 1]);
        file.setDate(rest[month] + " " + rest[month + 1]);
        file.setTime(rest[month + 2]);
        file.setDirectory(type == 'd');

        // rest[i] is token i+3 of the line, so after month, day and time the name begins at token
        // month+6. It is cut from the line so spaces inside the name are kept.
        String name = line.substring(tokenStart(line, month + 6));
        if (type == 'l') {
            // Only links drop " -> target"; other entries keep that text in their name.
            int arrow = name.indexOf(LINK_ARROW);
            if (arrow >= 0) {
                name = name.substring(0, arrow);
            }
        }
        file.setFilename(name);
        return file;
    }

    private static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // An empty token is not a number.
        return s.length() > 0;
    }

    /**
     * Returns where the token of the given index starts, so that spaces inside a name are kept.
     */
    private static int tokenStart(String line, int index) {
        // Returns the line length when the line has fewer tokens. Example: "a  b c" with index 2
        // gives 5.
        int pos = 0;
        for (int i = 0; i <= index; i++) {
            while (pos < line.length() && Character.isWhitespace(line.charAt(pos))) {
                pos++;
            }
            if (i == index) {
                break;
            }
            while (pos < line.length() && !Character.isWhitespace(line.charAt(pos))) {
                pos++;
            }
        }
        return pos;
    }

    public Date getDateTime(FtpFile file, TimeZone timezone, Locale locale) throws ParseException {
        String time = file.getTime();
        // A time column without a colon holds the year.
        boolean withYear = time.indexOf(':') < 0;
        SimpleDateFormat df = new SimpleDateFormat(withYear ? "MMM d yyyy" : "MMM d yyyy HH:mm",
                locale != null ? locale : Locale.US);
        TimeZone zone = timezone != null ? timezone : TimeZone.getDefault();
        df.setTimeZone(zone);
        if (withYear) {
            return df.parse(file.getDate() + " " + time);
        }
        // entries of the last months show the time instead of the year
        Calendar now = Calendar.getInstance(zone);
        int year = now.get(Calendar.YEAR);
        Date date = df.parse(file.getDate() + " " + year + " " + time);
        // A date more than a day past now belongs to last year. On 2 Jan, "Dec 30 12:00" first
        // parses to the coming December, then moves back a year. The one-day margin keeps entries
        // up to a day ahead in this year.
        if (date.getTime() > now.getTimeInMillis() + 24L * 60 * 60 * 1000) {
            date = df.parse(file.getDate() + " " + (year - 1) + " " + time);
        }
        return date;
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    /**
     * Parses a listing date with its year or time column, such as "Jan 1 2020" or "Jan 1 12:00".
     */
    public Date getFileDate(String date) throws ParseException {
        // The last space splits date from time, so the string needs one: "Jan 1 2020" gives "Jan
        // 1" and "2020".
        int last = date.trim().lastIndexOf(' ');
        // The entry only carries the date and the time into getDateTime.
        FtpFile file = new FtpFile("", date, this);
        file.setDate(date.trim().substring(0, last));
        file.setTime(date.trim().substring(last + 1));
        return getDateTime(file);
    }
}
