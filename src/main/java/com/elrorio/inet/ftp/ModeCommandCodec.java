/*
 * Encodes and decodes NameCommand, whatever the class name suggests. write emits the codec name
 * and then the command's value as the final token. read consumes one token, returns null unless it
 * equals the name ignoring case, and wraps the following final token in a new NameCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ModeCommandCodec implements Codec {

    /**
     * Index 0 is the prefix, index 1 the name and index 2 the separator passed to every token
     * call. This order differs from the other codecs in this package, so check the indexes when
     * editing.
     */
    private static final String[] texts={
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
    };

    public String getName() {
        return texts[1];
    }

    public Class getType() {
        return NameCommand.class;
    }

    public String getPrefix() {
        return texts[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand ftpCommand, OutputStream outputStream) throws IOException {
        NameCommand nameCommand = (NameCommand) ftpCommand;
        FtpTokenIO.writeToken(getName(), texts[2], false, false, outputStream);
        FtpTokenIO.writeToken(nameCommand.getValue(), texts[2], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 connectionContext2, InputStream inputStream) throws IOException {
        // The name token is consumed from the stream even when null is returned.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(inputStream, false, texts[2]))) {
            return null;
        }
        return new NameCommand(connectionContext2, FtpTokenIO.readToken(inputStream, true, texts[2]));
    }
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=84;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=87;break;
                case 1:key=22;break;
                case 2:key=29;break;
                case 3:key=125;break;
                default:key=84;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }
}
