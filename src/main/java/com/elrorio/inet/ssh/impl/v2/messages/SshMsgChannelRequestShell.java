/*
 * Represents a shell channel request, which carries nothing beyond the base class fields. Its
 * nested Codec implements SshMsgChannelRequestSubAssembler: storeMessage writes no payload, and
 * restoreMessage builds a new message from the channel number and want-reply flag it is given,
 * without reading the stream. accept passes the message to a Handler by casting the event handler.
 * The class and its Codec each build their type strings once at class load, each with its own
 * toMaskedChars and decodeText pair.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestShell extends SshMsgChannelRequest
{
    
    public static final String TYPE_STRING;
    
    public static final byte[] TYPE;
    
    
    static
    {
        TYPE_STRING = decodeText(toMaskedChars(""));
        // TYPE encodes TYPE_STRING, so TYPE_STRING must be assigned first in this block.
        TYPE = 
            StringTools.encode(TYPE_STRING, decodeText(toMaskedChars("")));
    }
    
    
    
    
    /**
     * Every instance passes the same shared TYPE array to the base class.
     */
    public SshMsgChannelRequestShell(ConnectionContext2 context, long recipientChannel, boolean wantReply)
    {
        super(context, recipientChannel, TYPE, wantReply);
    }
    
    
    public String getParametersString() 
    {
        return super.getParametersString();
    } 
    
    
    /**
     * A handler that does not implement Handler raises a ClassCastException here.
     */
    protected void accept(EventHandler handler) 
    {
        ((Handler)handler).handle(this);
    }
    
    
    /* ---- string decoding ---- */
    private static char[] toMaskedChars(String text) 
    {
        char[] chars = text.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 73;
        return chars;
    }
    
    private static String decodeText(char[] chars) 
    {
        char[] buffer = chars;
        // Each character is XOR-ed with a key chosen by its index modulo 5; for example, index 7
        // gives 7 % 5 = 2, so the key is '6'.
        for(int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'I':'k'):'6'):'-'):'\u0019';
            String text = new String(buffer);
            return text.intern();
    }
    
    
    
    
    /* --- ---- ---- ---- -- NESTED ---- ---- ---- --- */
    public static interface Handler extends EventHandler
    {
        
        public void handle(SshMsgChannelRequestShell message);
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
            return new Class[] { SshMsgChannelRequestShell.class };
        }
        
        
        /**
         * Writes nothing, because the message has no fields of its own to store.
         */
        public void storeMessage(SshMsg msg, OutputStream stream) throws IOException 
        {
        }
        
        /**
         * Reads nothing from the stream, which matches storeMessage writing nothing.
         */
        public SshMsg restoreMessage(ConnectionContext2 context, long recipientChannel, boolean wantReply, InputStream stream) throws IOException{
            return new SshMsgChannelRequestShell(context, recipientChannel, wantReply);
        }
        
        
        
        /* ---- string decoding ---- */
        private static char[] toMaskedChars(String text) 
        {
            char[] chars = text.toCharArray();
            if(chars.length < 2)
                chars[0] ^= 81;
            return chars;
        }
        
        private static String decodeText(char[] chars) 
        {
            char[] buffer = chars;
            for(int i = 0, length = buffer.length; i < length; i++)
                buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ?'Q':'t'):'R'):'F'):'N';
                String text = new String(buffer);
                return text.intern();
        }
    }
}
