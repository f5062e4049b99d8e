/*
 * Reads and writes a DateCommand as three tokens: the codec name, the formatted date, and then the
 * free text as the final token. read returns null when the first token is not the name, ignoring
 * case. Otherwise it parses the date with parseDate and passes the result and the remaining text
 * to DateCommand's constructor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateCommandCodec implements Codec {

    /**
     * Index 0 is the token separator, indexes 1 and 2 are the date patterns parseDate tries, index
     * 3 is the name and index 4 is the prefix.
     */
    private static final String[] texts={
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
    };

    public String getName(){return texts[3];}
    public Class getType(){return DateCommand.class;}
    public String getPrefix(){return texts[4];}
    public boolean isMultiline(){return true;}

    public void write(FtpCommand command,OutputStream out)throws IOException{
        final DateCommand dc=(DateCommand)command;
        FtpTokenIO.writeToken(getName(),texts[0],false,false,out);
        // The date comes from DateCommand.formatDate, so its pattern depends on whether the time
        // has a millisecond part. Only the text token is flagged as final.
        FtpTokenIO.writeToken(dc.formatDate(),texts[0],false,true,out);
        FtpTokenIO.writeToken(dc.getText(),texts[0],false,true,out);
    }

    public FtpCommand read(ConnectionContext2 context,InputStream in)throws IOException{
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(in,false,texts[0])))
            return null;
        return new DateCommand(context,parseDate(FtpTokenIO.readToken(in,false,texts[0])),FtpTokenIO.readToken(in,true,texts[0]));
    }

    private Date parseDate(String s)throws IOException{
        // Tries the pattern at index 2 first and falls back to index 1. If neither parses, the
        // result is null. A fresh SimpleDateFormat is made for each attempt.
        try {
            return new SimpleDateFormat(texts[2]).parse(s);
        }catch(ParseException p){
            try{
                return new SimpleDateFormat(texts[1]).parse(s);
            }catch(ParseException p2) {return null;}}}
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=3;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=101;break;
                case 1:key=48;break;
                case 2:key=80;break;
                case 3:key=57;break;
                default:key=3;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }
}
