/*
 * Represents a success reply for one channel. It holds only the channel number, takes its name
 * from strings[2], prints the inherited id and the channel number in getParametersString, and
 * passes itself to a Handler in accept.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelSuccess extends SshMsg
{
    
    private final long channelNo;
    
    
    private static final String[] strings;
    
    static
    {
        String[] decoded = new String[3];
        decoded[0] = decodeText(toMaskedChars(""));
        decoded[1] = decodeText(toMaskedChars(""));
        decoded[2] = decodeText(toMaskedChars(""));
        strings = decoded;
    }

    

    
    public SshMsgChannelSuccess(ConnectionContext2 context, long channelNo) 
    {
        super(context);
        this.channelNo = channelNo;
    }
    
    public long getChannelNo() 
    {
        return channelNo;
    }
    

    
    /** MSG NAME*/
    public String getName()
    {
        return strings[2];
    }
    
    /**
     * The labels are used in the order strings[1], then strings[0].
     */
    public String getParametersString() 
    {
        return 
            strings[1] + id + 
            strings[0] + channelNo;
    } 
    
    
    /**
     * A handler that lacks the Handler interface causes a ClassCastException.
     */
    protected void accept(EventHandler handler) 
    {
        ((Handler)handler).handle(this);
    }

    
    
    /* ---- string decoding ---- */
    private static char[] toMaskedChars(String text) 
    {
        char[] chars = text.toCharArray();
        // Only arrays shorter than two characters get this extra XOR with 125 on the first
        // character.
        if(chars.length < 2)
            chars[0] ^= 125;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        // The key repeats every five characters: index 0 uses 'g', index 5 uses 'g' again, and
        // index 6 uses '*'.
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'}':'f'):'D'):'*'):'g';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelSuccess message);
    }
}
