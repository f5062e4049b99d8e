/*
 * Converts between a PathCommand2 and its token form on a stream. write emits the codec name and
 * then the path as the final token. read consumes a first token and returns null unless it equals
 * the name, ignoring case; otherwise it builds the command from the next, final token. Every
 * string the class uses comes from texts, built once at class load by decodeText.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgCommandCodec implements Codec {

    /**
     * Index 0 is the separator given to every token call, index 1 is the command name and index 2
     * is the prefix.
     */
    private static final String[] texts={
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
    };
    public String getName(){return texts[1];}
    public Class getType(){return PathCommand2.class;}
    public String getPrefix(){return texts[2];}
    public boolean isMultiline(){return true;}

    public void write(FtpCommand command,OutputStream out)throws IOException{
        final PathCommand2 pathCommand=(PathCommand2)command;
        FtpTokenIO.writeToken(getName(),texts[0],false,false,out);
        FtpTokenIO.writeToken(pathCommand.getPath(),texts[0],false,true,out);
    }

    public FtpCommand read(ConnectionContext2 context,InputStream in)throws IOException{
        // The first token has already been consumed from the stream when null is returned.
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(in,false,texts[0])))
            return null;
        return new PathCommand2(context,FtpTokenIO.readToken(in,true,texts[0]));
    }
    private static char[] toKeyChars(String k){
        final char[] ca = k.toCharArray();if(ca.length < 2) ca[0] ^= 116;return ca;
    }
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=5;break;
                case 1:key=50;break;
                case 2:key=28;break;
                case 3:key=44;break;
                default:key=116;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
}
}
