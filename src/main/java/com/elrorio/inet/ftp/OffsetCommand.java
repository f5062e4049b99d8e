/*
 * Immutable FTP command that carries a non-negative offset for a session. Its name and parameter
 * prefix are fixed strings set up once in the static block, and accept dispatches it to an
 * OffsetEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class OffsetCommand
    extends FtpCommand
{

    private final long offset;
    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
    }

    /**
     * A negative offset fails the Assert, with strings[2] as its message; zero is accepted.
     */
    public OffsetCommand(ConnectionContext2 session, long offset)
    {
        super(session);
        Assert.greaterOrEqual(offset, 0L, strings[2]);
        this.offset = offset;
    }

    public long getOffset()
    {
        return offset;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    /**
     * Appends the decimal offset to the prefix in strings[1]; offset 1024 yields that prefix
     * followed by "1024".
     */
    @Override
    public String getParametersString()
    {
        return (new StringBuilder()).append(strings[1]).append(offset).toString();
    }

    /**
     * The handler must be an OffsetEventHandler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((OffsetEventHandler) handler).handleEvent(this);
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
            final char _char = "[w\023yX".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
