/*
 * Turns the lines of a directory listing into FtpFile objects and parses their date fields. parse
 * reads the reader to its end, runs parseLine on each line and keeps the non-null results in input
 * order. A line becomes an entry only if it has at least six whitespace-separated tokens and its
 * fifth token equals one of two accepted markers. The tokens are read as group, size, date, time,
 * type marker and then the name. getFileDate and getDateTime each try one date pattern and fall
 * back to a second one if the first fails.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AS400Parser implements FtpFileParser {
    /**
     * The two fifth-token values accepted by isUnknownType; directoryPrefix also decides the
     * directory flag.
     */
    private static final String emptyMarker = xorToString(xorToChars(""));
    private static final String directoryPrefix = xorToString(xorToChars(""));
    /**
     * Date patterns: getFileDate uses index 2 and then 3, and getDateTime uses index 1 and then 0.
     */
    private static final String[] strings = {
        xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };

    /**
     * Lines that do not parse are skipped without error; empty input yields an empty enumeration.
     */
    public Enumeration parse(BufferedReader input) throws IOException {
        String line = "";

        Vector ftpFileArray = new Vector();
        while ((line = input.readLine()) != null) {
            FtpFile currentFile = parseLine(line);

            if (currentFile != null) {
                ftpFileArray.add(currentFile);
            }
        }

        return ftpFileArray.elements();
    }

    /**
     * look at doc comments of FtpFileParser interface
     * 
     * @param line listing line
     * @return ftpFile instance, or null if the line is not a file entry
     */
    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);

        // Blank lines, headers and any other line with fewer than six tokens are dropped.
        if (st.countTokens() < 6) {
            return null;
        }

        FtpFile ftpFile = new FtpFile("", line, this);

        // Fields are taken by position and stored as raw strings without validation; size and date
        // are parsed only when other code asks for them.
        String group = st.nextToken();
        String filesize = st.nextToken();
        String date = st.nextToken();
        String time = st.nextToken();

        ftpFile.setGroup(group);
        ftpFile.setFilesize(filesize);
        ftpFile.setDate(date);
        ftpFile.setTime(time);

        String temp = st.nextToken();

        // Any fifth token other than the two markers drops the whole line.
        if (isUnknownType(temp)) {
            return null;
        }

        // The flag is true when the marker does not start with directoryPrefix.
        boolean isDir = isDirectoryLine(temp);

        ftpFile.setDirectory(isDir);

        // At least one token remains here because six or more were counted.
        String filename = joinRemainingTokens(st);

        ftpFile.setFilename(filename);

        return ftpFile;
    }

    /**
     * Adds a space before each token and trims at the end, so runs of whitespace inside a name
     * shrink to one space; for example, "my" and "file.txt" give " my file.txt", which becomes "my
     * file.txt".
     */
    private String joinRemainingTokens(StringTokenizer st) {
        String filename = "";

        while (st.hasMoreElements()) {

            String local = st.nextToken();

            filename = filename + " " + local;
        }

        return filename.trim();
    }

    private boolean isDirectoryLine(String temp) {
        boolean value = false;

        if (!temp.startsWith(directoryPrefix)) {
            value = true;
        }

        return value;
    }

    /**
     * Returns false only for an exact match of either marker and true for every other token.
     */
    private boolean isUnknownType(String temp) {
        boolean b = true;

        if (temp.equals(emptyMarker) || temp.equals(directoryPrefix)) {
            b = false;
        }

        return b;
    }

    public Date getFileDate(String date) throws ParseException {
        Date parsedDate = null;

        try {
            // Each call builds a new formatter with the default locale and time zone; if the
            // fallback pattern also fails, its ParseException reaches the caller.
            parsedDate = new SimpleDateFormat(strings[2]).parse(date);
        } catch (ParseException pe) {
            parsedDate = new SimpleDateFormat(strings[3]).parse(date);
        }

        return parsedDate;
    }

    /**
     * @see com.elrorio.inet.ftp.FtpFileParser#getDateTime
     * @param ftpFile file whose date and time are parsed
     * @return parsed date
     * @throws ParseException if neither format matches
     */
    public Date getDateTime(FtpFile ftpFile) throws ParseException {
        Date date = null;

        try {
            // Date and time are joined with one space before parsing; a failure of the fallback
            // pattern is thrown on to the caller.
            date =
                new SimpleDateFormat(strings[1]).parse(ftpFile.getDate() + " " + ftpFile.getTime());
        } catch (ParseException pe) {
            date =
                new SimpleDateFormat(strings[0]).parse(ftpFile.getDate() + " " + ftpFile.getTime());
        }

        return date;
    }

    /**
     * Same in-place flip as in the other classes, with keys 124, 77, 46, 103 and 28 picked by
     * index modulo 5.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 124;
                    break;
                case 1:
                    chars[i] ^= 77;
                    break;
                case 2:
                    chars[i] ^= 46;
                    break;
                case 3:
                    chars[i] ^= 103;
                    break;
                default:
                    chars[i] ^= 28;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A string shorter than two chars has its first char flipped with 28 before xorToString runs.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 28;
        }
        return toEncrypt;
    }

}
