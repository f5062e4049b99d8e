/*
 * Immutable FtpCommand that describes retrieving a path over an optional start and end position.
 * Both positions are boxed, so null means unset. The constructor validates the path and whichever
 * bounds are present, getParametersString renders all three values, and dispatch goes to a
 * RangeRetrieveEventHandler's handleRetrieveHex.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeRetrieveEvent extends FtpCommand {

    private final String path;
    private final Long start;
    private final Long end;
    /**
     * Index 0 is the assertion message for both bounds, index 1 is the name, and indexes 2 to 4
     * are the labels placed before path, start and end.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public RangeRetrieveEvent(ConnectionContext2 dispatcher, String path, Long start, Long end) {
        super(dispatcher);
        Assert.isValidString(path);
        this.path = path;
        // A present start is checked against the inclusive range from zero to end, so start 5 with
        // end 10 passes and start 11 fails; end is then checked on its own against zero.
        if (start != null) {
            Assert.inRangeInclusive(start, 0L, end, strings[0]);
        }
        if (end != null) {
            Assert.greaterOrEqual(end, 0L, strings[0]);
        }
        this.start = start;
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // String concatenation renders an unset bound as the text null, so a missing start appears
        // as "null" between its labels.
        return strings[2] + path + strings[3] + start + strings[4] + end;
    }

    protected void accept(EventHandler handler) {
        ((RangeRetrieveEventHandler) handler).handleRetrieveHex(this);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 41;
                    break;
                case 1:
                    chars[i] ^= 65;
                    break;
                case 2:
                    chars[i] ^= 96;
                    break;
                case 3:
                    chars[i] ^= 22;
                    break;
                default:
                    chars[i] ^= 5;
            }
        }
        return new String(chars).intern();
    }
}
