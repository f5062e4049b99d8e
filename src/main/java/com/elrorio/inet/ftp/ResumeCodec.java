/*
 * Codec with no argument that maps the bare name token to PlainCommand and writes it back as that
 * one token.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the passive mode command as {@link PlainCommand}, under the name that command holds.
 */
public final class ResumeCodec implements Codec {

    public String getName() {
        // The name comes from a PlainCommand built with a null context on each call, so codec and
        // command always report the same name.
        return new PlainCommand(null).getName();
    }

    public Class getType() {
        return PlainCommand.class;
    }

    public String getPrefix() {
        return getName();
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        // Only the name is written; the command passed in is not inspected. ENCODING is the
        // constant seen through Codec.
        FtpTokenIO.writeToken(getName(), ENCODING, false, false, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        String name = FtpTokenIO.readToken(stream, false, ENCODING);
        // A null or non-matching token, compared ignoring case, yields null instead of an
        // exception.
        if (name == null || !name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new PlainCommand(context);
    }
}
