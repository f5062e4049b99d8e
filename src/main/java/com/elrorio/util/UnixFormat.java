/*
 * Turns one FileInfo into an ls -l style listing line by appending fields in a fixed order to a
 * StringBuffer: type, a permission block, inode, user, group, length, modification date and name.
 * Numbers are right-aligned and user and group left-aligned with spaces, but a value wider than
 * its field is appended whole, with no padding. The date pattern depends on how old the file is
 * compared with the current clock. Parsing is not supported.
 */
package com.elrorio.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for formatting information in unix-like "ls-l" format.
 *
 */
public final class UnixFormat
	implements FileInfoFormat {

    private static final String WRITE_PATTERN = decode(toChars(""));
    private static final String READ_PATTERN = decode(toChars(""));
    private static final String READ_WRITE_PATTERN = decode(toChars(""));
    private static final String DENIED_PATTERN = decode(toChars(""));
    private static final String NEAR_DATE_FORMAT_PATTERN = decode(toChars(""));
    private static final String FAR_DATE_FORMAT_PATTERN = decode(toChars(""));
    private static final String DEFAULT_USER = decode(toChars(""));
    private static final String DEFAULT_GROUP = decode(toChars(""));
    /**
     * 183 days in milliseconds: 183 × 86,400,000 = 15,811,200,000.
     */
    private static final long SIX_MONTHS = 15811200000L;
    /**
     * US symbols keep month names the same whatever the default locale is.
     */
    private static final DateFormatSymbols FORMAT_SYMBOLS = new DateFormatSymbols(Locale.US);

    /**
     * create a unix-style formatted string out of the file info
     *
     * @param info -- the file info to format
     */
    public String format(FileInfo info)
	{
	Assert.notNull(info);
	StringBuffer sb = new StringBuffer();

	sb.append(info.getType());

	// Both flags are tested first, because otherwise a readable and writable file would take the
	// read-only branch.
	if(info.isReadable() && info.isWritable()) {
	    sb.append(READ_WRITE_PATTERN);
	}
	else if(info.isReadable()) {
	    sb.append(READ_PATTERN);
	}
	else if(info.isWritable()) {
	    sb.append(WRITE_PATTERN);
	}
	else {
	    sb.append(DENIED_PATTERN);
	}

	sb.append(' ');

	String inodeStr = Integer.toString(info.getInode());
	int sbLen = inodeStr.length();
	// Pads the inode to width 3, so inode 7 becomes "  7" and inode 1234 gets no padding.
	for(int i = 0; i < 3 - sbLen; i++){
	    sb.append(' ');
	}
	sb.append(inodeStr);
	sb.append(' ');

	// A null or empty user falls back to DEFAULT_USER and is then padded on the right to width 6,
	// so "bob" gets three trailing spaces.
	String userStr = info.getUser() == null || info.getUser().length() <= 0 ? DEFAULT_USER : info.getUser();
	sb.append(userStr);
	sbLen = userStr.length();
	int padding = 6;
	for(int i = sbLen; i < padding; i++) {
	    sb.append(' ');
	}

	sb.append(' ');
	String groupStr = info.getGroup() == null || info.getGroup().length() <= 0 ? DEFAULT_GROUP : info.getGroup();
	sb.append(groupStr);

	sbLen = groupStr.length();
	padding = 6;
	for(int i = sbLen; i < padding; i++) {
	    sb.append(' ');
	}

	// The length is right-aligned to width 7 and comes straight after the group padding, with no
	// extra separator, so 512 gets four leading spaces.
	String file_length = Long.toString(info.getLength());
	sbLen = file_length.length();
	for(int i = 0; i < 7 - sbLen; i++) {
	    sb.append(' ');
	}
	sb.append(file_length);
	sb.append(' ');

	SimpleDateFormat fmt;
	// A modification time in the future gives a negative delta, so it takes the near pattern.
	long delta = System.currentTimeMillis() - info.getModificationTime();
	if(delta < SIX_MONTHS) {
	    // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
	    // calls.
	    fmt = new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
	}
	else {
	    fmt = new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
	}

	sb.append(fmt.format(new Date(info.getModificationTime())));
	sb.append(' ');
	sb.append(info.getName());

	return sb.toString();
    }

    /**
     * Unsupported method; always throws <code>UnsupportedOperationException</code>.
     * @param str -- a String to parse into a FileInfo
     */
    public FileInfo parse(String str) {
	throw new UnsupportedOperationException();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 40;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            int cipher;
            switch (i % 5) {
                case 0:
                    cipher = 36;
                    break;
                case 1:
                    cipher = 68;
                    break;
                case 2:
                    cipher = 22;
                    break;
                case 3:
                    cipher = 72;
                    break;
                default:
                    cipher = 40;
            }
            chars[i] ^= cipher;
        }
        return new String(chars).intern();
    }
}
