/*
 * Immutable FTP command that carries one path for a session. Its name and parameter prefix are
 * fixed strings from the static block, and accept dispatches it to a DataEventHandler3.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathCommand
    extends FtpCommand
{

    private final String path;
    private static final String[] strings;

    static
    {
        strings = new String[2];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
    }

    /**
     * Assert.isValidString decides which paths are rejected before one is stored.
     */
    public PathCommand(ConnectionContext2 session, String path)
    {
        super(session);
        Assert.isValidString(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    /**
     * Produces the prefix in strings[1] followed by the path exactly as given.
     */
    @Override
    public String getParametersString()
    {
        return (new StringBuilder()).append(strings[1]).append(path).toString();
    }

    /**
     * The handler must be a DataEventHandler3, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((DataEventHandler3) handler).handleEvent(this);
    }

    // String deobfuscation helpers.
    private static final char[] toXorChars(final String plainString) {
        final char[] chars = plainString.toCharArray();
        final char key = 'T';
        if (chars.length < 2) {
            chars[0] ^= key;
        }
        return chars;
    }

    private static final String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char _char = "lO%_T".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
