/*
 * Turns machine-readable listing lines, made of facts, one space and a name, into FtpFile objects.
 * parse(BufferedReader) reads every line to the end, hands each non-blank one to parse(String) and
 * returns the results in order. parse(String) splits off the facts and copies the type, size,
 * modify, perm, unix.owner and unix.group facts into the FtpFile. getDateTime joins the stored
 * date and time again, and getFileDate reads them as UTC.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Parser for machine readable listings (MLSD, MLST; RFC 3659): {@code fact=value;...; name}.
 * The modify fact is kept as the date (yyyyMMdd) and time (HHmmss) in UTC.
 */
public class MLSDParser implements FtpFileParser {

    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank or all-whitespace lines yield no entry, so the enumeration can hold fewer
            // items than the input has lines.
            if (line.trim().length() > 0) {
                files.addElement(parse(line));
            }
        }
        return files.elements();
    }

    /**
     * Parses one entry line; MLST answers indent it by a space.
     */
    public FtpFile parse(String line) {
        String entry = line.startsWith(" ") ? line.substring(1) : line;
        // Only the first space splits, so in "size=5;type=file; my file.txt" the facts are
        // "size=5;type=file;" and the name is "my file.txt"; a line with no space is all name and
        // has no facts.
        int space = entry.indexOf(' ');
        String facts = space >= 0 ? entry.substring(0, space) : "";
        FtpFile file = new FtpFile(space >= 0 ? entry.substring(space + 1) : entry, line, this);
        for (StringTokenizer st = new StringTokenizer(facts, ";"); st.hasMoreTokens();) {
            String fact = st.nextToken();
            int eq = fact.indexOf('=');
            // A piece without '=' is skipped rather than failing the whole line.
            if (eq < 0) {
                continue;
            }
            // Fact names match case-insensitively; values keep their case, except the type, which
            // is lowered below.
            String name = fact.substring(0, eq).toLowerCase(Locale.US);
            String value = fact.substring(eq + 1);
            if (name.equals("type")) {
                String type = value.toLowerCase(Locale.US);
                // cdir and pdir, the current and parent directory, count as directories too.
                file.setDirectory(type.equals("dir") || type.equals("cdir") || type.equals("pdir"));
            } else if (name.equals("size")) {
                file.setFilesize(value);
            } else if (name.equals("modify") && value.length() >= 14) {
                file.setDate(value.substring(0, 8));
                file.setTime(value.substring(8));
            } else if (name.equals("perm")) {
                file.setPermission(value);
            } else if (name.equals("unix.owner")) {
                file.setOwner(value);
            } else if (name.equals("unix.group")) {
                file.setGroup(value);
            }
        }
        return file;
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getFileDate(file.getDate() + file.getTime());
    }

    /**
     * Parses a time value of the form yyyyMMddHHmmss[.sss] in UTC.
     */
    public Date getFileDate(String date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Cutting to 14 chars drops the fraction; a new formatter is built on each call, and a
        // malformed value throws ParseException.
        return df.parse(date.length() > 14 ? date.substring(0, 14) : date);
    }
}
