/*
 * An FTP command that carries a date and a path. Its parameter text joins a leading fixed text,
 * the formatted date, a middle fixed text and the path. The date is formatted with a seconds
 * pattern or a millisecond pattern, depending on whether it has a fraction of a second. Handlers
 * receive the command as a ReplyHandler, and the texts and patterns are set once in the static
 * block.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ModificationTimeRequest extends FtpCommand {

    /**
     * Both patterns are public and are assigned in the static block, with MILLIS_FORMAT set first.
     */
    public static final String SECONDS_FORMAT;
    public static final String MILLIS_FORMAT;
    private final Date date;
    private final String path;
    private static final String[] messages;

    /**
     * The date must be non-null and the path must pass Assert.isValidString. The Date reference is
     * stored as given, so a caller who later changes that Date changes the formatted text.
     */
    public ModificationTimeRequest(ConnectionContext2 context, Date date, String path) {
        super(context);
        Assert.notNull(date);
        this.date = date;
        Assert.isValidString(path);
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    /**
     * 3000 ms uses SECONDS_FORMAT and 3001 ms uses MILLIS_FORMAT. A new formatter is built on each
     * call and uses the default time zone.
     */
    public String getFormattedDate() {
        SimpleDateFormat formatter = (date.getTime() % 1000 == 0) /*time without fraction of second*/ ?
                                     new SimpleDateFormat(SECONDS_FORMAT) :
                                     new SimpleDateFormat(MILLIS_FORMAT);
        return formatter.format(date);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return messages[0];
    }

    @Override
    public String getParametersString() {
        // The order is messages[2], the date, messages[1] and then the path; messages[0] serves
        // only as the command name.
        return messages[2] + getFormattedDate() + messages[1] + path;
    }

    /**
     * Every handler reached must be a ReplyHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReplyHandler)handler).onEvent(this);
    }

    static {
        // Index 0 is the name, index 1 is the text between the date and the path, and index 2 is
        // the text before the date.
        String[] strings = new String[3];
        MILLIS_FORMAT = unmaskString(toMaskedChars(""));
        SECONDS_FORMAT = unmaskString(toMaskedChars(""));
        strings[0] = unmaskString(toMaskedChars(""));
        strings[1] = unmaskString(toMaskedChars(""));
        strings[2] = unmaskString(toMaskedChars(""));
        messages = strings;
    }

    /**
     * A one-character input has its character XORed with 126 before unmaskString; longer input
     * passes through unchanged.
     */
    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 126);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // The key value is chosen by i % 5 and repeats every five characters. Applying XOR with
        // the same value twice restores a character.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 66;
                    break;

                case 1:
                    mask = 126;
                    break;

                case 2:
                    mask = 8;
                    break;

                case 3:
                    mask = 74;
                    break;

                default:
                    mask = 126;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
