/*
 * Represents a window-adjust message for a channel, carrying a channel number and a byte count
 * that are fixed at construction. The count is checked against zero before it is stored.
 * getParametersString prints the inherited id, the channel number and the byte count between
 * labels from the static table.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelWindowAdjust extends SshMsg
{
    
    private final long channelNo;
    
    private final long bytes;
    
    
    private static final String[] strings;
    
    static
    {
        String[] decoded = new String[5];
        decoded[0] = decodeText(toMaskedChars(""));
        decoded[1] = decodeText(toMaskedChars(""));
        decoded[2] = decodeText(toMaskedChars(""));
        decoded[3] = decodeText(toMaskedChars(""));
        decoded[4] = decodeText(toMaskedChars(""));
        
        strings = decoded;
    }
    
    
    
    public SshMsgChannelWindowAdjust(ConnectionContext2 context, long channelNo, long bytes) 
    {
        super(context);
        this.channelNo = channelNo;
        // Checks the count against zero, with strings[0] as the message argument; the check runs
        // only after super(context) has finished.
        Assert.greaterOrEqual(bytes, 0L, strings[0]);
        this.bytes = bytes;
    }

    public long getChannelNo() 
    {
        return channelNo;
    }

    public long getBytes() 
    {
        return bytes;
    }
    
    /** MSG NAME*/
    public String getName()
    {
        return strings[4];
    }
    
    public String getParametersString() 
    {
        // The labels come from indexes 1, 3 and 2, in that order; strings[0] serves the assertion
        // and strings[4] serves getName.
        return 
            strings[1] + id + 
            strings[3] + channelNo + 
            strings[2] + bytes;
    } 
    
    
    protected void accept(EventHandler handler) 
    {
        ((Handler)handler).handle(this);
    }
    
    /* ---- string decoding ---- */
    private static char[] toMaskedChars(String text) 
    {
        char[] chars = text.toCharArray();
        // Only inputs shorter than two characters have their first character XOR-ed with 81.
        if(chars.length < 2)
            chars[0] ^= 81;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        // The key depends on the index modulo 5; for example, index 3 gives the key ';'.
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'Q':';'):'z'):'!'):'B';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelWindowAdjust message);
    }
}
