/*
 * Reads and writes an LPRT command line as a FamilyPortCommand. Writing emits the name, then the
 * command's buffer encoded by FileDataCoder as the last token. Reading compares the first token to
 * the name without regard to case, returns null on a mismatch, and otherwise decodes the rest into
 * a new command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for FamilyPortCommand (LPRT): the long address is read and written by FileDataCoder.
 */
public final class AbortCodec implements Codec {

    private static final String NAME = "LPRT";

    public String getName() {
        return NAME;
    }

    public Class getType() {
        return FamilyPortCommand.class;
    }

    public String getPrefix() {
        return NAME + " af,hal,h1,...,pal,p1,p2";
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        FtpTokenIO.writeToken(getName(), ENCODING, false, false, out);
        FtpTokenIO.writeToken(FileDataCoder.encode(((FamilyPortCommand) command).getBuffer()), ENCODING, false, true, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // equalsIgnoreCase on a null token gives false, so a missing first token also returns
        // null.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(in, false, ENCODING))) {
            return null;
        }
        return new FamilyPortCommand(context, FileDataCoder.decode(FtpTokenIO.readToken(in, true, ENCODING)));
    }
}
