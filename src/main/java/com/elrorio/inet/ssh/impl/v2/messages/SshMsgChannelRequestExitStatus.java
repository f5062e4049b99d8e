package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExitStatus extends SshMsgChannelRequest
{
    
    public static final String TYPE_STRING;
    
    public static final byte[] TYPE;
    
    public final int exitStatus;
    
    
    private static final String label;
    
    static
    {
        TYPE_STRING = decodeText(toMaskedChars(""));
        TYPE = 
            StringTools.encode(TYPE_STRING, decodeText(toMaskedChars("")));
        label = decodeText(toMaskedChars(""));
    }
    
    
    
    
    
    
    public SshMsgChannelRequestExitStatus(ConnectionContext2 context, long recipientChannel, boolean wantReply, int exitStatus) 
    {
        super(context, recipientChannel, TYPE, wantReply);
        this.exitStatus = exitStatus;
    }
    
    
    public String getParametersString()
    {
        return super.getParametersString() + label + exitStatus;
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
            chars[0] ^= 126;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'~':'g'):'l'):'1'):'W';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelRequestExitStatus message);
    }
    
    
    
    /* ---- --- --- CODEC --- ---- */
    public static class Codec implements SshMsgChannelRequestSubAssembler 
    {

        private static final String typeName;
        static 
        {
            typeName = decodeText( toMaskedChars("") );
        }

        
        public String getType() { return typeName; }
        
        public Class[] getMessageClasses() 
        {
            return new Class[] { SshMsgChannelRequestExitStatus.class };
        }
        
        public void storeMessage(SshMsg msg, OutputStream stream) throws IOException 
        {
            IntCodec.writeBigEndianValue(((SshMsgChannelRequestExitStatus)msg).exitStatus, stream);
        } 
        
        public SshMsg restoreMessage(ConnectionContext2 context, long recipientChannel, boolean wantReply, InputStream stream) throws IOException 
        {
            int exitStatus = IntCodec.readBigEndianValue(stream);
            return new SshMsgChannelRequestExitStatus(context, recipientChannel, wantReply, exitStatus);
        }
        
        
        /* ---- string decoding ---- */
        private static char[] toMaskedChars(String text) 
        {
            char[] chars = text.toCharArray();
            if(chars.length < 2)
                chars[0] ^= 7;
            return chars;
        }
        
        private static String decodeText(char[] chars) 
        {
            char[] buffer = chars;
            for(int i = 0, length = buffer.length; i < length; i++)
                buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'\u0007':'d'):'z'):'8'):'\u001b';
            String text = new String(buffer);
            return text.intern();
        }
    }
}
