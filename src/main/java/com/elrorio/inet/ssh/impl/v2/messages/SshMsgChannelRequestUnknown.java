package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelRequestUnknown extends SshMsgChannelRequest 
{
    
    private final byte[] data;
    
    
    private static final String label;
    
    static
    {
        label = decodeText(toMaskedChars(""));
    }
    

    
        
    public SshMsgChannelRequestUnknown(ConnectionContext2 context, long recipientChannel, byte[] type, boolean wantReply, byte[] data) 
    {
        super(context, recipientChannel, type, wantReply);
        Assert.notNull(data);
        this.data = data;
    }
    
    public byte[] getData() 
    {
        return data;
    }
    
    
    public String getParametersString() 
    {
        return super.getParametersString() + label + new HexFormat().format(data, 0, adjustSize(data.length));
    }
    
    
    protected void accept(EventHandler handler) 
    {
        ((Handler)handler).handle(this);
    }

    
    
    /* ---- string decoding ---- */
    private static char[] toMaskedChars(String text) 
    {
        char[] chars = text.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 82;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'R':'L'):'G'):'9'):'\u0002';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        /** request unknown msg handler */
        public void handle(SshMsgChannelRequestUnknown message);
    }
}
