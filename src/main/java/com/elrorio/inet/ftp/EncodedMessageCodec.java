/*
 * Encodes and decodes a ReplyCommand, which carries a single HostAddress. write emits the command
 * name and then the address as text produced by AddressCodec.encode. read consumes tokens in that
 * same order and turns the second one back into a HostAddress with AddressCodec.parse. If the
 * first token is not this codec's name, read returns null and reads no further.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for ReplyCommand.
 *
 * @see ReplyCommand
 */
public final class EncodedMessageCodec implements Codec {

    /**
     * labels[0] goes to every FtpTokenIO call in both write and read, which keeps the encoder and
     * decoder aligned.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public String getName() {
        return labels[1];
    }

    public Class getType() {
        return ReplyCommand.class;
    }

    public String getPrefix() {
        return labels[2];
    }

    public boolean isMultiline() {
        return false;
    }

    /**
     * The cast throws ClassCastException for any command that is not a ReplyCommand, and the name
     * token is written before the address token.
     */
    public void write(FtpCommand command, OutputStream out) throws IOException {
        ReplyCommand cmd = (ReplyCommand) command;
        FtpTokenIO.writeToken(getName(), labels[0], false, false, out);
        String filePart;
        filePart = AddressCodec.encode(cmd.getFile());
        FtpTokenIO.writeToken(filePart, labels[0], false, true, out);
    }

    /**
     * read mirrors write's token order: name first, then the address, which is read with the flag
     * set to true.
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // read in command name
        String command = FtpTokenIO.readToken(in, false, labels[0]);
        if (!getName().equalsIgnoreCase(command)) {
            return null;
        }

        // read in file
        String filePart = FtpTokenIO.readToken(in, true, labels[0]);
        // The parsed address is passed straight into the new ReplyCommand.
        HostAddress file = AddressCodec.parse(filePart);

        return new ReplyCommand(context, file);
    }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x27);
        }
        return xorChars;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5; for example, index 6 gives 6 % 5 =
     * 1 and so uses the second key.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 37;
                    break;
                case 1:
                    off = 100;
                    break;
                case 2:
                    off = 63;
                    break;
                case 3:
                    off = 51;
                    break;
                default:
                    off = 39;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
