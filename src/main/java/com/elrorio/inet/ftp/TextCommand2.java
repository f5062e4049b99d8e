/*
 * Command holding a non-null free text, rendered as a fixed constant followed by the text, and
 * dispatched to TextCommandVisitor.visit. All its constants, including the public LABEL_B and
 * LABEL_C, are set in the static block at the end of the class. That block runs at class load,
 * before any instance exists or any static field is read from outside.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextCommand2 extends FtpCommand {

    public static final String LABEL_B;
    public static final String LABEL_C;
    private final String text;
    private static final String[] texts;

    public TextCommand2(final ConnectionContext2 ctx,final String text){super(ctx);Assert.notNull(text);this.text=text;}

    public String getText(){return text;}

    @Override
    public String getName() {
        return texts[1];
    }

    @Override
    public String getParametersString() {
        return texts[0]+text;
    }

    /**
     * The handler must implement TextCommandVisitor; otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((TextCommandVisitor)eventHandler).visit(this);
    }
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=101;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=105;break;
                case 1:key=66;break;
                case 2:key=93;break;
                case 3:key=18;break;
                default:key=101;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }

    static {
        // LABEL_C is assigned before LABEL_B. Each decodeText call works on its own fresh array
        // from toCharArray, so this order does not change the results.
        LABEL_C=decodeText(toKeyChars(""));
        LABEL_B=decodeText(toKeyChars(""));
        texts=new String[] {
            decodeText(toKeyChars("")),
            decodeText(toKeyChars("")),
        };
    }
}
