/*
 * Turns directory-listing lines into FtpFile objects and parses their dates. parse keeps every
 * line that parseLine accepts; a line needs at least eight tokens, read as permission, blocks,
 * owner, group, size, two date tokens, time and then the name. The date methods parse with fixed
 * patterns in a given or US locale. When the first pattern matches, the year is replaced by the
 * current year, while the fallback pattern keeps the parsed year.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ConnectEnterpriseParser implements FtpFileParser {
    /**
     * Index 0 is the time that replaces a time token without the tested marker, 1 is the
     * getFileDate pattern, and 2 and 3 are the first and fallback getDateTime patterns.
     */
    private static final String[] strings;
    static {
        strings = new String[] {xorToString(xorToChars("")), xorToString(xorToChars("")), 
            xorToString(xorToChars("")), xorToString(xorToChars(""))
        };
    }

    /**
     * Lines that parseLine rejects are skipped, and order is kept; empty input yields an empty
     * enumeration.
     */
    public Enumeration parse(BufferedReader input) throws IOException {
        Vector ftpFileArray = new Vector();
        String line = "";
        while ((line = input.readLine()) != null) {
            FtpFile currentFile = parseLine(line);

            if (currentFile != null) {
                ftpFileArray.add(currentFile);
            }
        }
        return ftpFileArray.elements();
    }

    /**
     * A null locale means Locale.US. The time zone is applied only to the first pattern; the
     * fallback in the catch block parses in the default zone, and its ParseException reaches the
     * caller.
     */
    public Date getDateTime(FtpFile ftpFile, TimeZone tz,
        Locale locale) throws ParseException {
        //noinspection CatchGenericClass, UNUSED_SYMBOL
        Date result = null;
        try {
            SimpleDateFormat sdf;
            if (locale != null) {
                sdf = new SimpleDateFormat(strings[2], locale);
            } else {
                sdf = new SimpleDateFormat(strings[2], Locale.US);
            }
            if (tz != null) {
                sdf.setTimeZone(tz);
            }
            result = sdf.parse(ftpFile.getDate() + " " + ftpFile.getTime());
            // The current year is read before setTime, and the calendar uses the default zone, not
            // tz; for example, a parsed date in 2001 becomes the same day and time in the current
            // year.
            Calendar calendar = new GregorianCalendar();
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(result);
            calendar.set(Calendar.YEAR, year);
            result = calendar.getTime();
        } catch (ParseException pe) {
            if (locale != null) {
                result = new SimpleDateFormat(strings[3], locale).
                    parse(ftpFile.getDate() + " " + ftpFile.getTime());
            } else {
                result = new SimpleDateFormat(strings[3], Locale.US).
                    parse(ftpFile.getDate() + " " + ftpFile.getTime());
            }
        }
        return result;
    }

    /**
     * Same as the three-argument form with Locale.US and the default time zone.
     */
    public Date getDateTime(FtpFile ftpFile) throws ParseException {
        return getDateTime(ftpFile, null, null);
    }

    /**
     * look at doc comments of FtpFileParser interface
     *
     * @param line listing line
     * @return ftpFile instance, or null if the line has too few fields
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);

        // Fewer than eight tokens means the line is not a file entry.
        if (st.countTokens() < 8) {
            return null;
        }

        FtpFile ftpFile = new FtpFile("", line, this);

        String permission = st.nextToken();
        // Read only to advance past that field; its value is not stored.
        String blocks = st.nextToken();
        String owner = st.nextToken();
        String group = st.nextToken();
        String filesize = st.nextToken();

        ftpFile.setPermission(permission);
        ftpFile.setOwner(owner);
        ftpFile.setGroup(group);
        ftpFile.setFilesize(filesize);

        String date1 = st.nextToken();
        String date2 = st.nextToken();

        // The two date tokens are stored joined by a single space.
        String date = date1 + " " + date2;

        ftpFile.setDate(date);

        String time = st.nextToken();

        // If the time token lacks the tested marker, it is replaced by strings[0] and the original
        // token is discarded.
        if (time.indexOf("") == -1) {
            time = strings[0];
        }

        ftpFile.setTime(time);

        // Spaces go only between tokens, so no trim is needed. With exactly eight tokens, the name
        // is the empty string.
        StringBuffer buffer = new StringBuffer();
        while (st.hasMoreTokens()) {
            buffer.append(st.nextToken());
            if (st.hasMoreTokens()) {
                buffer.append(" ");
            }
        }
        String filename = buffer.toString();

        ftpFile.setFilename(filename);

        return ftpFile;
    }

    /**
     * Parse a string and extract a Date
     * @param spec String
     * @return Date, or null if the string cannot be parsed
     * @throws ParseException exc
     */
    public Date getFileDate(String spec) throws ParseException {
        //noinspection CatchGenericClass, UNUSED_SYMBOL
        Date date = null;
        try {
            // Parses in Locale.US and the default zone, then replaces the year with the current
            // one.
            date = new SimpleDateFormat(strings[1], Locale.US).parse(spec);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar now = Calendar.getInstance();
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            date = calendar.getTime();
        } catch (ParseException pe) {
            // unparsable date: null is returned
        }
        return date;
    }

    /**
     * Flips each char in place with keys 65, 87, 37, 115 and 37, chosen by index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 65;
                    break;
                case 1:
                    chars[i] ^= 87;
                    break;
                case 2:
                    chars[i] ^= 37;
                    break;
                case 3:
                    chars[i] ^= 115;
                    break;
                default:
                    chars[i] ^= 37;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 37 first.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 37;
        }
        return toEncrypt;
    }

}
