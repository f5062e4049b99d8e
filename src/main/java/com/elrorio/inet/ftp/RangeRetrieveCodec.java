/*
 * Writes the name, the path, and then the start and end as decimal text, and reads them back in
 * the same order, building the event from the numbers found. The path alone is written with the
 * third flag true and read with readQuotedToken. read returns null when the first token is not the
 * name.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.inet.vfs.PathTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes {@link RangeRetrieveEvent}, under the name that event holds: a path, then an optional
 * start and end, as {@link MultiArgFormat} reads them; a single number is the end.
 */
public final class RangeRetrieveCodec implements Codec {

    public String getName() {
        // A throwaway event, with the separator as its path and no range, supplies the name, so
        // the name is defined once, in RangeRetrieveEvent.
        return new RangeRetrieveEvent(null, PathTools.separator(), null, null).getName();
    }

    public Class getType() {
        return RangeRetrieveEvent.class;
    }

    public String getPrefix() {
        return getName();
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        RangeRetrieveEvent event = (RangeRetrieveEvent) command;
        FtpTokenIO.writeToken(getName(), ENCODING, false, false, stream);
        FtpTokenIO.writeToken(event.getPath(), ENCODING, true, true, stream);
        // An absent start or end is passed on as a null token.
        FtpTokenIO.writeToken(event.getStart() != null ? event.getStart().toString() : null, ENCODING, false, true, stream);
        FtpTokenIO.writeToken(event.getEnd() != null ? event.getEnd().toString() : null, ENCODING, false, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        String name = FtpTokenIO.readToken(stream, false, ENCODING);
        if (name == null || !name.equalsIgnoreCase(getName())) {
            return null;
        }
        String path = FtpTokenIO.readQuotedToken(stream, ENCODING);
        String start = FtpTokenIO.readToken(stream, false, ENCODING);
        String end = FtpTokenIO.readToken(stream, false, ENCODING);
        // Tokens 100 and 200 give start 100 and end 200; a lone 200 gives no start and end 200; no
        // number gives neither.
        if (start != null && end != null) {
            // Long.valueOf throws NumberFormatException, not IOException, for a token that is not
            // a decimal long.
            return new RangeRetrieveEvent(context, path, Long.valueOf(start), Long.valueOf(end));
        } else if (start != null) {
            return new RangeRetrieveEvent(context, path, null, Long.valueOf(start));
        }
        return new RangeRetrieveEvent(context, path, null, null);
    }
}
