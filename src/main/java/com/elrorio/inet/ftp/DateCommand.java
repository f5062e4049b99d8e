/*
 * Command carrying a non-null Date and a text accepted by Assert.isValidString. Its parameters
 * string joins two fixed constants with the formatted date and the text. formatDate picks one of
 * the two public patterns depending on whether the time has a sub-second part. The first static
 * block sets the patterns and the last one fills texts; both run at class load in that order,
 * before any instance exists.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateCommand extends FtpCommand {

    public static final String SECONDS_FORMAT;
    public static final String MILLIS_FORMAT;
    static{
        MILLIS_FORMAT=decodeText(toKeyChars(""));
        SECONDS_FORMAT=decodeText(toKeyChars(""));
    }
    private final Date date;private final String text;
    private static final String[] texts;

    public DateCommand(final ConnectionContext2 ctx,final Date date,final String text){
        super(ctx);Assert.notNull(date);this.date=date;
        Assert.isValidString(text);this.text=text;
    }

    public Date getDate(){return date;}

    public String formatDate(){
        final SimpleDateFormat formatter;
        // For example, 1700 ms leaves a remainder of 700, so MILLIS_FORMAT is used, while 2000 ms
        // leaves 0, so SECONDS_FORMAT is used. A new formatter is made on each call, so no
        // formatter is shared between threads.
        if(date.getTime()% 1000L ==0L){
            formatter=new SimpleDateFormat(SECONDS_FORMAT);
        }else{
            formatter=new SimpleDateFormat(MILLIS_FORMAT);
        }
        return formatter.format(date);
    }
    public String getText(){return text;}
    @Override
    public String getName() {return texts[2];}
    @Override
    public String getParametersString() {return texts[0] +formatDate()+texts[1]+text;}
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((DateCommandVisitor)eventHandler).visit(this);
    }
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=22;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=125;break;
                case 1:key=9;break;
                case 2:key=111;break;
                case 3:key=30;break;
                default:key=22;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }

    static {
        texts=new String []{
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
        };
    }
}
