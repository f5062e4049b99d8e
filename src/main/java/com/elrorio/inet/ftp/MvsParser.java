/*
 * Parses a listing into FtpFile objects: one header line is dropped, each remaining line is split
 * by a separator pattern into ten columns held in an MvsFileRecord, and each record becomes an
 * FtpFile whose parser is this instance. Every line is read before any file is returned, so one
 * malformed line makes the whole parse fail with an IOException. Dates are parsed by trying the
 * dateFormats patterns in order. Patterns, the separator and the record labels are built at class
 * load time by static helpers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MvsParser implements FtpFileParser {
    /**
     * Patterns tried in this order by getFileDate; the first one that parses wins.
     */
    private static final String[] dateFormats = new String[] {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
    };

    /**
     * Used as a regular expression by String.split in parseRecord.
     */
    private static final String separator = charsToString(stringToChars(""));


    /**
     * Any exception, including one from a line with too few columns, is rethrown through
     * IOTools.ioException.
     */
    public Enumeration parse(BufferedReader reader) throws IOException {
        try {
            skipHeader(reader);
            return toFiles(readRecords(reader)).elements();

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Failures of one pattern are swallowed so the next can be tried; when none parses the result
     * is null rather than a ParseException.
     */
    public Date getFileDate(String s) throws ParseException {
        for (int i = 0; i < dateFormats.length; i++) {
            try {
                return parseDate(s, dateFormats[i]);
            } catch (Exception e) {
                // try the next format
            }
        }

        return null;
    }

    public Date getDateTime(FtpFile ftpFile) throws ParseException {
        return getFileDate(ftpFile.getDate());
    }

    /**
     * Exactly one line is dropped, whatever it contains.
     */
    private void skipHeader(BufferedReader reader) throws IOException {
        reader.readLine();
    }

    private List readRecords(BufferedReader reader) throws IOException {
        List files = new LinkedList();
        // Reads until readLine returns null, keeping the lines in listing order.
        for (String line; (line = reader.readLine()) != null; )
            files.add(parseRecord(line));

        return files;
    }

    private MvsFileRecord parseRecord(String line) {
        // Columns are taken by position, record[0] as volume through record[9] as dsname; fewer
        // than ten parts, including when String.split drops trailing empty strings, throws
        // ArrayIndexOutOfBoundsException.
        String[] record = line.split(separator);
        return new MvsFileRecord(line, record[0], record[1], record[2], record[3], record[4],
                record[5], record[6], record[7], record[8], record[9]);
    }

    /**
     * Keeps the order of the records and attaches this parser to each file.
     */
    private Vector toFiles(List records) {
        Vector files = new Vector();
        for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
            MvsFileRecord record = (MvsFileRecord)iterator.next();

            FtpFile file = record.asFile();
            // Setting the parser lets later date requests on the file come back to this instance.
            file.setFtpFileParser(this);
            files.add(file);
        }

        return files;
    }

    private Date parseDate(String date, String dateFormat) throws Exception {
        return new SimpleDateFormat(dateFormat).parse(date);
    }


    /**
     * Holds the raw line and its ten columns as strings, in the order they were split.
     */
    public static class MvsFileRecord {
        /**
         * Prefixes used only by toString, which picks them by index in an order different from the
         * array order.
         */
        private static final String[] labels = new String[] {
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
        };


        public final String line;
        public final String volume;
        public final String unit;
        public final String referred;
        public final String ext;
        public final String used;
        public final String recfm;
        public final String lrecl;
        public final String blksize;
        public final String dsorg;
        public final String dsname;

        public MvsFileRecord(String line, String volume, String unit, String referred,
                             String ext, String used, String recfm, String lrecl,
                             String blksize, String dsorg, String dsname) {
            this.line = line;
            this.volume = volume;
            this.unit = unit;
            this.referred = referred;
            this.ext = ext;
            this.used = used;
            this.recfm = recfm;
            this.lrecl = lrecl;
            this.blksize = blksize;
            this.dsorg = dsorg;
            this.dsname = dsname;
        }

        public FtpFile asFile() {
            // The name comes from dsname and the size from the block size column; the raw line is
            // passed last and the remaining arguments are fixed values.
            return new FtpFile(dsname, parseBlockSize(), "", "", "", "", "", false, false, "", 0, line);
        }

        @Override
        public String toString() {
            // Writes each column after its label, closing each value with a quote and the whole
            // text with '}'.
            return new StringBuilder()
                    .append(labels[3])
                    .append(volume)
                    .append('\'').append(labels[2])
                    .append(unit)
                    .append('\'').append(labels[5])
                    .append(referred)
                    .append('\'').append(labels[4])
                    .append(ext)
                    .append('\'').append(labels[7])
                    .append(used)
                    .append('\'').append(labels[6])
                    .append(recfm)
                    .append('\'').append(labels[8])
                    .append(lrecl)
                    .append('\'').append(labels[0])
                    .append(blksize)
                    .append('\'').append(labels[9])
                    .append(dsorg)
                    .append('\'').append(labels[1])
                    .append(dsname)
                    .append('\'').append('}')
                    .toString();
        }

        /**
         * A block size such as "6160" gives 6160, while a non-numeric value gives 0 instead of
         * failing the parse.
         */
        private long parseBlockSize() {
            try {
                return Long.parseLong(blksize);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Same scheme as the outer helper, with 65 as the key for arrays shorter than two chars.
         */
        private static char[] stringToChars(String s) {
            char[] chars = s.toCharArray();

            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 65);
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
                        chars[i] = (char) ((chars[i] ^ 0x42));
                        break;

                    case 1:
                        chars[i] = (char) ((chars[i] ^ 0x61));
                        break;

                    case 2:
                        chars[i] = (char) ((chars[i] ^ 0xf));
                        break;

                    case 3:
                        chars[i] = (char) ((chars[i] ^ 0x1e));
                        break;

                    default:
                        chars[i] = (char) ((chars[i] ^ 0x41));
                        break;
                }
            }

            return (new String(chars)).intern();
        }
    }


    /**
     * Arrays shorter than two chars get their first char XORed with 99; longer ones pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 99);
        }

        return chars;
    }

    /**
     * XORs each char in place by index modulo 5 and interns the result, used for dateFormats and
     * the separator.
     */
    private static String charsToString(char[] chars) {
        int i = 0;

        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) ((chars[i] ^ 0x26));
                    break;

                case 1:
                    chars[i] = (char) ((chars[i] ^ 0x34));
                    break;

                case 2:
                    chars[i] = (char) ((chars[i] ^ 0x69));
                    break;

                case 3:
                    chars[i] = (char) ((chars[i] ^ 0x1f));
                    break;

                default:
                    chars[i] = (char) ((chars[i] ^ 0x63));
            }
        }

        return (new String(chars)).intern();
    }
}
