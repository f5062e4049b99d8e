/*
 * Writing emits the name token, then the argument as the last token of the line. Reading returns
 * null when the first token is absent or names another command, and otherwise builds the command
 * from the rest of the line.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the security mechanism command as {@link ArgumentCommand}, under the name and syntax that
 * command holds.
 */
public final class AuthCommandCodec implements Codec {

    public String getName() {
        return ArgumentCommand.TYPE_NAME;
    }

    public Class getType() {
        return ArgumentCommand.class;
    }

    public String getPrefix() {
        return ArgumentCommand.SYNTAX;
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        FtpTokenIO.writeToken(getName(), ENCODING, false, false, stream);
        FtpTokenIO.writeToken(((ArgumentCommand) command).getArgument(), ENCODING, false, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        String name = FtpTokenIO.readToken(stream, false, ENCODING);
        // The null check comes first because name is the receiver here; the comparison ignores
        // case, so lower-case input still matches.
        if (name == null || !name.equalsIgnoreCase(getName())) {
            return null;
        }
        String argument = FtpTokenIO.readToken(stream, true, ENCODING);
        // A missing argument becomes an empty string, so commands read here never carry a null
        // argument.
        return new ArgumentCommand(context, argument != null ? argument : "");
    }
}
