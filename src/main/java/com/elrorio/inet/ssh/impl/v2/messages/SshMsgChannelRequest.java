/*
 * Base class for channel-request messages: it keeps the recipient channel, the request type as raw
 * bytes and the want-reply flag, all fixed at construction. Subclasses pass their own type bytes
 * to the constructor, add their own fields, and extend getParametersString by appending to the
 * text built here. The labels used by getName and getParametersString come from one static table
 * filled once at class load, each entry produced by toMaskedChars and then decodeText.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class SshMsgChannelRequest extends SshMsg
{

    private final long recipientChannel;
    
    /**
     * The caller's array is kept as given, and getType returns this same reference, so a change
     * made through either one shows in both.
     */
    private final byte[] type;
    
    private final boolean wantReply;
    
    private static final String[] strings;
    

    
    static 
    {
        String[] decoded = new String[6];
        decoded[0] = decodeText(toMaskedChars(""));
        decoded[1] = decodeText(toMaskedChars(""));
        decoded[2] = decodeText(toMaskedChars(""));
        decoded[3] = decodeText(toMaskedChars(""));
        decoded[4] = decodeText(toMaskedChars(""));
        decoded[5] = decodeText(toMaskedChars(""));
        strings = decoded;
    }

    
    
    protected SshMsgChannelRequest(ConnectionContext2 context, long recipientChannel, byte[] type, boolean wantReply) 
    {
        super(context);
        this.recipientChannel = recipientChannel;
        Assert.notNull(type);
        this.type = type;
        this.wantReply = wantReply;
    }

    public long getRecipientChannel()
    {
        return recipientChannel;
    }

    public byte[] getType()
    {
        return type;
    }

    public String getTypeString() 
    {
        return StringTools.decode(type, strings[1]);
    }

    public boolean isWantReply() 
    {
        return wantReply;
    }
    
    /** MSG NAME*/
    public String getName()
    {
        return strings[0];
    }
    
    public String getParametersString() 
    {
        // The labels are taken out of index order: 2, 4, 5, then 3.
        return 
            strings[2] + id + 
            strings[4] + recipientChannel + 
            strings[5] + getTypeString() + 
            strings[3] + wantReply;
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
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'R':'B'):'4'):'m'):'S';
        String text = new String(buffer);
        return text.intern();
    }
}
