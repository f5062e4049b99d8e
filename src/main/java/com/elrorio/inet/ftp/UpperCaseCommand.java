/*
 * Immutable FTP command that holds a key normalized to upper case together with a value. Its name
 * and parameter separators are fixed strings from the static block, and accept dispatches it to an
 * UpperCaseEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseCommand extends FtpCommand
{

    public static final String VALUE_B = "";
    public static final String VALUE_C = "";
    public static final String VALUE_D = "";
    public static final String VALUE_E = "";
    private final String upperCaseValue;
    private final String value;
    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
    }

    /**
     * The key is validated, then upper-cased with String.toUpperCase in the default locale, so
     * "type" is stored as "TYPE". The value only has to be non-null and may be empty.
     */
    public UpperCaseCommand(ConnectionContext2 session, String upperCaseValue, String value)
    {
        super(session);
        Assert.isValidString(upperCaseValue);
        this.upperCaseValue = upperCaseValue.toUpperCase();
        Assert.notNull(value);
        this.value = value;
    }

    public String getUpperCaseValue()
    {
        return upperCaseValue;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return strings[2];
    }

    /**
     * Produces strings[0], the upper-cased key, strings[1] and the value, in that order.
     */
    @Override
    public String getParametersString()
    {
        return (new StringBuilder()).append(strings[0]).append(upperCaseValue).append(strings[1]).append(value).toString();
    }

    /**
     * The handler must be an UpperCaseEventHandler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((UpperCaseEventHandler) handler).handleEvent(this);
    }

    // String deobfuscation helpers.
    private static final char[] toXorChars(final String plainString) {
        final char[] chars = plainString.toCharArray();
        final char key = 'X';
        if (chars.length < 2) {
            chars[0] ^= key;
        }
        return chars;
    }

    private static final String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char _char = "#K\001EX".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
