/*
 * Immutable FTP command that carries a source and a target path for a session. The two-argument
 * constructor sets the target to an empty string. Its name and the separators in its parameter
 * text come from the static block, and accept dispatches it to a ControlEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RenameCommand
    extends FtpCommand
{

    private final String targetPath;
    private final String sourcePath;
    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
    }

    /**
     * Both paths are only checked for null, so empty paths are accepted, unlike PathCommand, which
     * validates its path.
     */
    public RenameCommand(ConnectionContext2 session, String sourcePath, String targetPath)
    {
        super(session);
        Assert.notNull(targetPath);
        this.targetPath = targetPath;
        Assert.notNull(sourcePath);
        this.sourcePath = sourcePath;
    }

    public RenameCommand(ConnectionContext2 session, String sourcePath)
    {
        this(session, sourcePath, "");
    }

    public String getTargetPath()
    {
        return targetPath;
    }

    public String getSourcePath()
    {
        return sourcePath;
    }

    @Override
    public String getName()
    {
        return strings[0];
    }

    @Override
    public String getParametersString()
    {
        // The target comes first in the parameter text: strings[2], then target, then strings[1],
        // then source.
        return (new StringBuilder()).append(strings[2]).append(targetPath).append(strings[1]).append(sourcePath).toString();
    }

    /**
     * The handler must be a ControlEventHandler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((ControlEventHandler) handler).handleEvent(this);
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
            final char _char = "\035`SYX".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
