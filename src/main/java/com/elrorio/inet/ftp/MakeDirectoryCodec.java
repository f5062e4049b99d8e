/*
 * Both directions go through FtpTokenIO with the ENCODING constant. write sends the name and then
 * the path; read checks the name, ignoring case, and then takes the path token.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the MKD command as {@link MakeDirectoryCommand}.
 */
public final class MakeDirectoryCodec implements Codec {

    public String getName() {
        return "MKD";
    }

    public Class getType() {
        return MakeDirectoryCommand.class;
    }

    public String getPrefix() {
        return getName();
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        FtpTokenIO.writeToken(getName(), ENCODING, false, false, stream);
        FtpTokenIO.writeToken(((MakeDirectoryCommand) command).getPath(), ENCODING, false, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        String name = FtpTokenIO.readToken(stream, false, ENCODING);
        // A null first token gives null, just as a different name does.
        if (name == null || !name.equalsIgnoreCase(getName())) {
            return null;
        }
        String argument = FtpTokenIO.readToken(stream, true, ENCODING);
        // A missing path becomes an empty string, so a command read here is never built with a
        // null path.
        return new MakeDirectoryCommand(context, argument != null ? argument : "");
    }
}
