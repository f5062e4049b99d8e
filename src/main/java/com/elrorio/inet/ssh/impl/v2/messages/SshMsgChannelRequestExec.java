package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExec extends SshMsgChannelRequest
{
    
    public static final String TYPE_STRING;
    
    public static final byte[] TYPE;
    
    public final String commandLine;

    private static final String label;
    
    static
    {
        TYPE_STRING = decodeText(toMaskedChars(""));
        TYPE = 
            StringTools.encode(TYPE_STRING, decodeText(toMaskedChars("")));
        label = decodeText(toMaskedChars(""));
    }
    
    
    public SshMsgChannelRequestExec(ConnectionContext2 context, long recipientChannel, boolean wantReply, String commandLine) 
    {
        super(context, recipientChannel, TYPE, wantReply);
        Assert.notNull(commandLine);
        this.commandLine = commandLine;
    }
    
    /* overriden */
    public String getParametersString()  
    {
        return super.getParametersString() + label + commandLine;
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
            chars[0] ^= 5;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '\u0005':'1'):'p'):'z'):'B';
        String text = new String(buffer);
        return text.intern();
    }

    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelRequestExec message);
    }
    
    
    /* ---- --- --- CODEC --- ---- */
    public static class Codec implements SshMsgChannelRequestSubAssembler {

        private static final String[] strings;
        
        static 
        {
            String[] decoded = new String[2];
            decoded[0] = decodeText(toMaskedChars(""));
            decoded[1] = decodeText(toMaskedChars(""));
            strings = decoded;
        }
        
        public String getType() 
        {
            return strings[1];
        }
        
        public Class[] getMessageClasses() 
        {
            return new Class[] { SshMsgChannelRequestExec.class };
        }
        
        public void storeMessage(SshMsg msg, OutputStream stream) throws IOException 
        {
            IntStringCodec.writeBigEndianValue(
                    ((SshMsgChannelRequestExec)msg).commandLine, 
                    strings[0], stream
            );
        }
        
        public SshMsg restoreMessage(ConnectionContext2 context, long recipientChannel, boolean wantReply, InputStream stream) throws IOException 
        {
            String commandLine = IntStringCodec.readBigEndianValue(Codec.strings[0], stream);
            return new SshMsgChannelRequestExec(context, recipientChannel, wantReply, commandLine);
        }

        
        /* ---- string decoding ---- */
        private static char[] toMaskedChars(String text) 
        {
            char[] chars = text.toCharArray();
            if(chars.length < 2)
                chars[0] ^= 70;
            return chars;
        }
        
        private static String decodeText(char[] chars) 
        {
            char[] buffer = chars;
            for(int i = 0, length = buffer.length; i < length; i++)
                buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'F':'k'):'T'):'"'):'\u0007';
                String text = new String(buffer);
                return text.intern();
        }
    }
}
