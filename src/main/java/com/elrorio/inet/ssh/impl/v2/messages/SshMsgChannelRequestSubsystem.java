/*
 * Represents a subsystem channel request that carries the subsystem name as bytes, built either
 * from bytes directly or from a String encoded with strings[0]. The same strings[0] value encodes
 * TYPE and decodes the name in getSubsystemString, so a name given as a String reads back through
 * that same value. getParametersString appends a strings[1] label and the decoded name to the base
 * text.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest
{
    
    public static final String TYPE_STRING;
    
    public static final byte[] TYPE;
    
    
    private final byte[] subsystem;
    

    
    private static final String[] strings;

    
    static
    {
        String[] decoded = new String[2];
        // strings must be assigned before TYPE, because TYPE is encoded with strings[0].
        TYPE_STRING = decodeText(toMaskedChars(""));
        decoded[0] = decodeText(toMaskedChars(""));
        decoded[1] = decodeText(toMaskedChars(""));
        strings = decoded;
        
        TYPE = 
            StringTools.encode(TYPE_STRING, strings[0]);
    }

    
    
    
    
    public SshMsgChannelRequestSubsystem(ConnectionContext2 context, long recipientChannel, boolean wantReply, byte[] subsystem) 
    {
        super(context, recipientChannel, TYPE, wantReply);
        Assert.notNull(subsystem);
        // The array is stored as given, and getSubsystem returns this same reference.
        this.subsystem = subsystem;
    }
    
    public SshMsgChannelRequestSubsystem(ConnectionContext2 context, long recipientChannel, boolean wantReply, String subsystem) 
    {
        // Encodes the name and delegates to the byte-array constructor, so the null check there
        // also applies to the encoded result.
        this(context, recipientChannel, wantReply, StringTools.encode(subsystem, strings[0]));
    }
               
    
    public byte[] getSubsystem() 
    {
        return subsystem;
    }
    
    public String getSubsystemString() 
    {
        return StringTools.decode(subsystem, strings[0]);
    }
    
    /* overriden */
    public String getParametersString() 
    {
        return super.getParametersString() + strings[1] + getSubsystemString();
    }
    
    
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }
    
    
    /* ---- string decoding ---- */
    private static char[] toMaskedChars(String text) 
    {
        char[] chars = text.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 45;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        // The key depends on the index modulo 5; for example, index 4 gives the key '-'.
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'-':'z'):'\"'):'C'):'A';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelRequestSubsystem message);
    }

    

}
