/*
 * Encodes and decodes TextCommand as two tokens: the codec name, then the command text as the
 * final token. read returns null if the first token differs from the name, ignoring case. Unlike
 * OptionalArgCommandCodec, a null final token is passed straight to the TextCommand constructor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathCommandCodec2 implements Codec {
    /**
     * Index 0 is the prefix, index 1 the separator used by every token call and index 2 the name.
     */
    private static final String[] texts = {
           decodeText( toKeyChars("")  ),
           decodeText( toKeyChars("") ),
           decodeText( toKeyChars("")),
    };

    public String getName(){return texts[2];}
    public Class getType(){return TextCommand.class;}
    public String getPrefix(){return texts[0];}
    public boolean isMultiline(){return true;}

    public void write(FtpCommand command,OutputStream out)throws IOException{
        final TextCommand textCommand=(TextCommand)command;
        FtpTokenIO.writeToken(getName(),texts[1],false,false,out);
        FtpTokenIO.writeToken(textCommand.getText(),texts[1],false,true,out);
    }

    public FtpCommand read(ConnectionContext2 context,InputStream in)throws IOException{
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(in,false,texts[1])))
            return null;
        return new TextCommand(context,FtpTokenIO.readToken(in,true,texts[1]));
    }

    private static char[]toKeyChars(final String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=25;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            // The key follows position mod 5: position 12 gives 12 % 5 = 2, so the key is 114. XOR
            // with the same key twice restores the original char.
            switch(i%5){
                case 0:key=93;break;
                case 1:key=97;break;
                case 2:key=114;break;
                case 3:key=87;break;
                default:key=25;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();}
}
