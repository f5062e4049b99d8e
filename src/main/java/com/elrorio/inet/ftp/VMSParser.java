/*
 * Parses directory listing lines in the VMS layout into FtpFile objects and turns their date and
 * time fields into Date values. parse reads lines, skips blank and header-like lines, joins
 * entries that span several lines, and hands each complete entry to parseEntry. parseEntry walks
 * the entry left to right: name with directory suffix, version digits, used blocks, date, time,
 * ownership token, permission. Pattern strings are built once at class load in a shared array:
 * indexes 0 and 1 hold file-date patterns, 2 the date-time pattern, 3 and 4 line prefixes to skip,
 * and 5 the directory suffix.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class VMSParser implements FtpFileParser {

    /**
     * Bytes per block: a listing showing 4 used blocks yields a file size of 4 * 512 = 2048.
     */
    private static final int BLOCK_SIZE = 512;
    private static final String[] strings;

    public VMSParser() {}

    static {
        strings = (new String[] { decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")) });
    }

    /**
     * Returns an Enumeration over a Vector of parsed entries. Entries for which parseEntry returns
     * null are dropped, and an IOException from the reader propagates to the caller.
     */
    public Enumeration parse(BufferedReader reader)
        throws IOException {
        Vector vector = new Vector();
        String s = "";
        while (( s = reader.readLine()) != null)
            if (!s.equals("") && !s.startsWith(strings[3]) && !s.startsWith(strings[4]) && !s.endsWith("")) {
                String entry = null;
                // An entry that ends with either accepted ending is complete on this line, and no
                // further lines are read for it.
                if (s.endsWith("") || s.endsWith("")) {
                    entry = s;
                } else {
                    // the entry continues on the following lines
                    StringBuffer stringbuffer = new StringBuffer(s);
                    // Continuation lines are appended with no separator until one matches the
                    // terminating ending. If input runs out first, the partial entry is still
                    // parsed.
                    String next = "";
                    while ((next = reader.readLine()) != null) {
                        stringbuffer.append(next);
                        if (next.endsWith(""))
                            break;
                    }
                    entry = stringbuffer.toString();
                }
                FtpFile ftpfile = parseEntry(entry);
                if (ftpfile != null)
                    vector.addElement(ftpfile);
            }

        return vector.elements();
    }

    /**
     * Joins the file's date and time with one space and parses the result with the pattern at
     * index 2. Returns null when either field is null. A null locale falls back to Locale.US, and
     * a null time zone keeps the formatter's default zone.
     */
    public Date getDateTime(FtpFile ftpfile, TimeZone timezone, Locale locale)
        throws ParseException {
        SimpleDateFormat simpledateformat = null;
        Date date = null;
        String pattern = strings[2];
        String fileDate = ftpfile.getDate();
        String fileTime = ftpfile.getTime();
        if (fileDate != null && fileTime != null) {
            if (locale != null)
                simpledateformat = new SimpleDateFormat(pattern, locale);
            else
                simpledateformat = new SimpleDateFormat(pattern, Locale.US);
            if (timezone != null)
                simpledateformat.setTimeZone(timezone);
            date = simpledateformat.parse(ftpfile.getDate() + " " + ftpfile.getTime());
        }
        return date;
    }

    /**
     * Same as the three-argument form with Locale.US and the default time zone.
     */
    public Date getDateTime(FtpFile ftpfile)
        throws ParseException {
        return getDateTime(ftpfile, null, null);
    }

    /**
     * Tries the pattern at index 1 first and retries with index 0 only if that parse fails; a
     * failure of the second attempt propagates as ParseException.
     */
    public Date getFileDate(String date) throws ParseException {
        SimpleDateFormat simpledateformat = null;
        Date date1 = null;
        try {
            simpledateformat = new SimpleDateFormat(strings[1], Locale.US);
            date1 = simpledateformat.parse(date);
        } catch(ParseException exception) {
            simpledateformat = new SimpleDateFormat(strings[0], Locale.US);
            date1 = simpledateformat.parse(date);
        }
        return date1;
    }

    /**
     * Returns null when the name separator is missing. If the block count cannot be parsed, the
     * file is returned with only its name and directory flag. Exceptions in the time, ownership
     * and permission steps are swallowed, leaving that field unset.
     */
    private FtpFile parseEntry(String entry) {
        boolean isDirectory = false;
        String line = null;
        String rest;

        String version = "";
        String fileSize = "";
        String date = "";
        String time = "";
        String permission = "";

        FtpFile file = null;
        // Everything before this index is the file name; the version digits start right after it.
        int space = entry.indexOf("");
        if (space == -1) {
            return null;
        }

        // file name, with the directory suffix removed
        try {
            String fileName = entry.substring(0, space);
            // The suffix test uses the trimmed name, but the cut is made at the first occurrence
            // of the suffix in the untrimmed name.
            if (fileName.trim().endsWith(strings[5])) {
                isDirectory = true;
                fileName = fileName.substring(0, fileName.indexOf(strings[5]));
            }
            file = new FtpFile(fileName, entry, this);
            file.setDirectory(isDirectory);
        } catch (Exception exception) {
        }

        // version digits after the separator
        int versionEnd = 0;
        // Collects leading digits; versionEnd is one past the first non-digit. For "12  4/8" the
        // version is 12 and versionEnd is 3.
        try {
            line = entry.substring(space + 1);
            int index = 0;
            do {
                if (index >= line.length()) {
                    break;
                }
                char character = line.charAt(index);
                if (Character.isDigit(character)) {
                    version = version + character;
                } else {
                    versionEnd = index + 1;
                    break;
                }
                index++;
            } while (true);
            // If only digits follow the separator, rest keeps just the final character.
            if (versionEnd == 0) {
                versionEnd = line.length() - 1;
            }
        } catch (Exception exception) {
        } finally {
            // In finally, so rest is assigned even if the digit scan throws.
            rest = line.substring(versionEnd);
        }

        // used blocks; the allocated blocks after '/' are skipped
        boolean allocated = false;
        // For rest " 4/8  ..." fileSize becomes "4", and sizeEnd stops at the space after 8, index
        // 4.
        int sizeEnd = 0;
        int index = 0;
        do {
            if (index >= rest.length()) {
                break;
            }
            char c = rest.charAt(index);
            if (!allocated) {
                if (c == '/') {
                    allocated = true;
                } else if (Character.isWhitespace(c) && fileSize.length() > 0) {
                    sizeEnd = index;
                    break;
                } else if (!Character.isWhitespace(c) && Character.isDigit(c)) {
                    fileSize = fileSize + c;
                }
            } else if (Character.isWhitespace(c)) {
                sizeEnd = index;
                break;
            }
            index++;
        } while (true);
        try {
            // Block count times BLOCK_SIZE, multiplied as long so large counts do not overflow
            // int. An empty or non-numeric count makes parseInt throw, which ends parsing early.
            file.setFilesize(Long.toString((long) BLOCK_SIZE * Integer.parseInt(fileSize)));
        } catch (Exception exception) {
            return file;
        }
        // If the block scan reached the end without whitespace, sizeEnd stays 0 and the date scan
        // starts from the whole of rest.
        line = rest.substring(sizeEnd);

        // date
        int dateEnd = 0;
        // Takes the next whitespace-delimited token as the date; leading spaces are skipped.
        index = 0;
        do {
            if (index >= line.length()) {
                break;
            }
            char c = line.charAt(index);
            if (!Character.isWhitespace(c)) {
                date = date + c;
            } else if (date.length() > 0) {
                dateEnd = index;
                break;
            }
            index++;
        } while (true);
        file.setDate(date);
        // When the token runs to the end of the text, dateEnd stays 0 and line is left unchanged
        // for the time scan.
        line = line.substring(dateEnd);

        // time
        int timeEnd = 0;
        // Same token scan, for the time. The cut in finally runs even if setTime throws.
        try {
            index = 0;
            do {
                if (index >= line.length()) {
                    break;
                }
                char c = line.charAt(index);
                if (!Character.isWhitespace(c)) {
                    time = time + c;
                } else if (time.length() > 0) {
                    timeEnd = index;
                    break;
                }
                index++;
            } while (true);
            file.setTime(time);
        } catch (Exception exception) {
        } finally {
            line = line.substring(timeEnd);
        }

        // group and owner, enclosed in one delimited token
        int ownerEnd = 0;
        // Drops the token's first and last characters and splits the inside at the separator:
        // group before it, owner after it. A token that is too short or lacks the separator
        // throws, and group and owner stay unset.
        try {
            String ownership = "";
            index = 0;
            do {
                if (index >= line.length()) {
                    break;
                }
                char c = line.charAt(index);
                if (!Character.isWhitespace(c)) {
                    ownership = ownership + c;
                } else if (ownership.length() > 0) {
                    ownerEnd = index;
                    break;
                }
                index++;
            } while (true);
            String names = ownership.substring(1, ownership.length() - 1);
            String group = names.substring(0, names.indexOf(""));
            String owner = names.substring(names.indexOf("") + 1);
            file.setGroup(group);
            file.setOwner(owner);
        } catch (Exception exception) {
        } finally {
            line = line.substring(ownerEnd);
        }

        // permission
        int permissionEnd = 0;
        // The last token read becomes the permission text; anything after it is not parsed.
        try {
            index = 0;
            do {
                if (index >= line.length()) {
                    break;
                }
                char c = line.charAt(index);
                if (!Character.isWhitespace(c)) {
                    permission = permission + c;
                } else if (permission.length() > 0) {
                    permissionEnd = index;
                    break;
                }
                index++;
            } while (true);
            file.setPermission(permission);
        } catch (Exception exception) {
        } finally {
            line = line.substring(permissionEnd);
        }
        return file;
    }

    /**
     * XORs the first character only when the input is shorter than two characters.
     */
    private static char[] toCharsXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '!';
        }
        return chars;
    }

    /**
     * Each character is XORed in place with key[j % 5], cycling through the five values, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = 18;
        key[1] = 84;
        key[2] = 102;
        key[3] = 96;
        key[4] = 33;
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }

}
