/*
 * Encodes and decodes TextCommand2 as the codec name followed by one final text token, and reports
 * itself as not multiline. read accepts a missing argument: when the last token read is null, it
 * substitutes the empty string.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalArgCommandCodec implements Codec {

    /**
     * Index 0 is the separator used by every token call, index 1 is the name and index 2 is the
     * prefix.
     */
    private static final String[] texts={
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
    };

    public String getName(){return texts[1];}
    public Class getType(){return TextCommand2.class;}
    public String getPrefix(){return texts[2];}
    public boolean isMultiline(){return false;}

    public void write(FtpCommand command,OutputStream out)throws IOException{
        final TextCommand2 textCommand=(TextCommand2)command;
        FtpTokenIO.writeToken(getName(),texts[0],false,false,out);
        FtpTokenIO.writeToken(textCommand.getText(),texts[0],false,true,out);
    }

    public FtpCommand read(ConnectionContext2 context,InputStream in)throws IOException{
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(in,false,texts[0])))
            return null;
        final String s=FtpTokenIO.readToken(in,true,texts[0]);
        // TextCommand2's constructor asserts that its text is non-null, so a null token is
        // replaced by the empty string before construction.
        return new TextCommand2(context,s!=null? s :"");
    }
    /**
     * Only a one-character input is changed here, XORed with 15, the same key decodeText applies
     * at positions 4, 9, 14 and so on.
     */
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=15;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=98;break;
                case 1:key=41;break;
                case 2:key=62;break;
                case 3:key=116;break;
                default:key=15;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }
}
