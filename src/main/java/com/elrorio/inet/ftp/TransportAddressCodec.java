/*
 * Codec that turns AddressCommand to and from text on the control stream. write emits the codec
 * name, then the address formatted by TransportAddressFormatter. read checks the first token
 * against the name, ignoring case, before parsing the next token into a TransportAddress. Format
 * errors in either direction are rethrown as IOException through IOTools.ioException, and
 * strings[0] is the same argument on every FtpTokenIO call.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TransportAddressCodec
    implements Codec
{

    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
    }

    public String getName()
    {
        return strings[1];
    }

    public Class getType()
    {
        // Only AddressCommand instances are written or produced by this codec.
        return AddressCommand.class;
    }

    public String getPrefix()
    {
        return strings[2];
    }

    public boolean isMultiline()
    {
        return true;
    }

    /**
     * The command must be an AddressCommand. The name token and the address token are written with
     * different final flags, true only for the address.
     */
    public void write(FtpCommand command, OutputStream output)
        throws IOException
    {
        AddressCommand cmd = (AddressCommand) command;
        FtpTokenIO.writeToken(((getName())), strings[0], false, false, output);
        try
        {
            String str = (new TransportAddressFormatter()).format(cmd.getAddress());
            FtpTokenIO.writeToken(str, strings[0], false, true, output);
        }
        catch (FormatException e)
        {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Returns null instead of throwing when the first token is not this codec's name; that token
     * has already been consumed from the input by then.
     */
    public FtpCommand read(ConnectionContext2 session, InputStream input)
        throws IOException
    {
        String token = FtpTokenIO.readToken(input, false, strings[0]);
        if (!getName().equalsIgnoreCase(token))
        {
            return null;
        }
        try
        {
            String str = FtpTokenIO.readToken(input, true, strings[0]);
            // An unparsable address becomes an IOException instead of a null command.
            TransportAddress address = (new TransportAddressFormatter()).parse(str);
            return new AddressCommand(session, address);
        }
        catch (FormatException e)
        {
            throw IOTools.ioException(e);
        }
    }

    // String deobfuscation helpers.
    private static final char[] toXorChars(final String plainString) {
        final char[] chars = plainString.toCharArray();
        final char key = '\002';
        if (chars.length < 2) {
            chars[0] ^= key;
        }
        return chars;
    }

    private static final String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char _char = "\0342i)\002".charAt(i % 5);
            chars[i] ^= _char;
        }

        return new String(chars).intern();
    }
}
