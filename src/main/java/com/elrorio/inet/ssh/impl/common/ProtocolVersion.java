/*
 * Models an SSH protocol version as four parts: major, minor, software version and optional
 * comments. It can be built from checked parts or parsed from one string with a regular
 * expression. toString joins the parts with fixed separators behind a shared protocol name. All
 * fields are final, so instances are immutable after construction.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This class represents SSH protocol versions. */

public final class ProtocolVersion {

    /**
     * Requires major above zero, minor zero or more and a non-null software version; comments may
     * be null.
     */
    public ProtocolVersion(int major, int minor, String softVersion, String comments) {
        Assert.greater(major, 0L, messages[0]);
        this.major = major;
        Assert.greaterOrEqual(minor, 0L, messages[0]);
        this.minor = minor;
        Assert.notNull(softVersion);
        this.softVersion = softVersion;
        this.comments = comments;
    }

    /**
     * Takes the four fields from capture groups 1 to 4 of versionPattern after requiring that the
     * whole value matches. Unlike the other constructor, it does not re-check the numeric ranges.
     */
    public ProtocolVersion(String value) {
        // The pattern is compiled again on every call to this constructor.
        Matcher matcher = Pattern.compile(versionPattern).matcher(value);

        Assert.isTrue(matcher.matches(), messages[1]);

        this.major = Integer.parseInt(matcher.group(1));
        this.minor = Integer.parseInt(matcher.group(2));
        this.softVersion = matcher.group(3);
        this.comments = matcher.group(4);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Produces protocolName-major.minor-softVersion, adding a space and the comments only when
     * comments is not null. For example, major 2, minor 0, software "X" and no comments give
     * protocolName followed by "-2.0-X".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(protocolName);
        buffer.append(dashChar);
        buffer.append(major);
        buffer.append(dotChar);
        buffer.append(minor);
        buffer.append(dashChar);
        buffer.append(softVersion);
        if (comments != null) {
            buffer.append(spaceChar);
            buffer.append(comments);
        }
        return buffer.toString();
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '<';
        }
        return chars;
    }

    /**
     * Applies a five-position cycle of XOR masks to the chars in place, then interns the result.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 60;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

    private final int major;
    private final int minor;
    private final String softVersion;
    private final String comments;

    private static final String versionPattern = unscrambleString(toScrambledChars(""));
    private static final String protocolName = unscrambleString(toScrambledChars(""));

    /**
     * Index 0 is the message for the range checks and index 1 is the message for a failed pattern
     * match.
     */
    private static final String[] messages = new String[]{unscrambleString(toScrambledChars("")),
            unscrambleString(toScrambledChars(""))};

    private static final char spaceChar = ' ';
    private static final char dotChar = '.';
    private static final char dashChar = '-';
}
