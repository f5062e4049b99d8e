/*
 * Parses listings whose lines begin with a date, a time, then a size or a directory marker, with
 * the name taken as the rest of the line after those three fields. Lines are read one at a time
 * into FtpFile objects that point back to this parser. The unixParser field is the shared state:
 * once parse has delegated a listing, getDateTime and getFileDate delegate to the same UnixParser,
 * so the instance keeps delegating afterwards.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parser for NT style directory listings; listings whose first line does not start with a digit
 * are handed to a {@link UnixParser}.
 */
public class NTParser implements FtpFileParser {

    /**
     * Set only when parse delegates and never cleared, so it decides how every later date call on
     * this instance behaves.
     */
    private UnixParser unixParser = null;

    /**
     * Filled in the static block at the end of the class: labels[2] joins lines for re-reading,
     * labels[3] is the directory marker, labels[4] the date-time pattern, and labels[1] then
     * labels[0] the file-date patterns.
     */
    private static final String[] labels;

    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector filenames = new Vector();
        String line = reader.readLine();
        if (line != null) {
            if (!Character.isDigit(line.charAt(0))) {
                StringBuffer lines = new StringBuffer();
                lines.append(line);
                // The first line is already consumed, so it is added back before the rest, each
                // followed by labels[2], so UnixParser can read the same lines again.
                lines.append(labels[2]);
                while ((line = reader.readLine()) != null) {
                    lines.append(line);
                    lines.append(labels[2]);
                }
                StringReader stringReader = new StringReader(lines.toString());
                unixParser = new UnixParser();
                return unixParser.parse(new BufferedReader(stringReader));
            } else {
                FtpFile ftpFile = parseLine(line);
                if (ftpFile != null)
                    filenames.addElement(ftpFile);
            }
        }
        // Continues with the lines after the first one.
        while ((line = reader.readLine()) != null) {
            FtpFile ftpFile = parseLine(line);
            if (ftpFile != null)
                filenames.addElement(ftpFile);
        }

        return filenames.elements();
    }

    /**
     * Uses Locale.US when no locale is given and the default time zone unless one is passed, then
     * parses the file's date and time joined by one space.
     */
    public Date getDateTime(FtpFile file, TimeZone timezone, Locale locale) throws ParseException {
        if (unixParser != null)
            return unixParser.getDateTime(file, timezone, locale);
        SimpleDateFormat df = null;
        if (locale != null)
            df = new SimpleDateFormat(labels[4], locale);
        else
            df = new SimpleDateFormat(labels[4], Locale.US);
        if (timezone != null)
            df.setTimeZone(timezone);
        return df.parse(file.getDate() + " " + file.getTime());
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    /**
     * The first three tokens are date, time and size-or-marker; a line with fewer tokens makes
     * nextToken throw NoSuchElementException out of parse.
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        FtpFile ftpFile = new FtpFile("", line, this);
        ftpFile.setDate(st.nextToken());
        ftpFile.setTime(st.nextToken());
        String sizeOrDir = st.nextToken();
        // Compared ignoring case; a match marks a directory and no size is set.
        if (sizeOrDir.equalsIgnoreCase(labels[3]))
            ftpFile.setDirectory(true);
        else
            ftpFile.setFilesize(sizeOrDir);
        // The name is cut from the raw line rather than taken as a token, so spaces inside names
        // are kept.
        ftpFile.setFilename(extractName(line));
        return ftpFile;
    }

    private String extractName(String s) {
        String result = null;
        return s.substring(findNameOffset(s));
    }

    /**
     * Adds one for each delimiter space and the length of each of the first three tokens, stopping
     * at the fourth; for "d t 12 my file" the offset reaches 7, so the name is "my file", and runs
     * of spaces are counted one by one.
     */
    private int findNameOffset(String s) {
        int offset = 0;
        StringTokenizer st = new StringTokenizer(s, " ", true);
        int count = 0;
        while (st.hasMoreElements()) {
            String current = st.nextToken();
            if (current.equals(" ")) {
                offset++;
                continue;
            }
            count++;
            if (count == 4)
                break;
            offset += current.length();
        }
        return offset;
    }

    /**
     * Tries labels[1] first; if it fails, labels[0] is tried and its ParseException is thrown to
     * the caller.
     */
    public Date getFileDate(String s) throws ParseException {
        if (unixParser != null)
            return unixParser.getFileDate(s);
        Date d = null;
        try {
            d = new SimpleDateFormat(labels[1]).parse(s);
        } catch (ParseException pe) {
            d = new SimpleDateFormat(labels[0]).parse(s);
        }
        return d;
    }

    /**
     * Arrays shorter than two chars get their first char XORed with 34; longer ones pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 34);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result.
     */
    private static String charsToString(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) ((chars[i] ^ 0x3f));
                    break;
                case 1:
                    chars[i] = (char) ((chars[i] ^ 0x33));
                    break;
                case 2:
                    chars[i] = (char) ((chars[i] ^ 0x2c));
                    break;
                case 3:
                    chars[i] = (char) ((chars[i] ^ 0x66));
                    break;
                default:
                    chars[i] = (char) ((chars[i] ^ 0x22));
            }
        }
        return (new String(chars)).intern();
    }

    static {
        // Runs when the class is initialized, before parse or any date method can read labels.
        labels = new String[] {
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
        };
    }



}
