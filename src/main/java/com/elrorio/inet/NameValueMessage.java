/*
 * A message pairing two non-null strings, a name and a value, handled by a MessageHandler through
 * AbstractMessageHandler2. handle passes the message together with the connection it came from to
 * handleMessage. toString quotes both strings and ends with a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class NameValueMessage extends AbstractMessageHandler2<MessageHandler> {

    public final String name, value;

    public NameValueMessage(String name, String value){
        // Both fields are checked before they are stored, so a built instance never holds a null
        // name or value.
        Parameters.assertNotNull(name);
        this.name=name;
        Parameters.assertNotNull(value);
        this.value=value;
    }

    @Override
    public void handle(MessageHandler dispatcher, AsyncMessageConnection<Message2> source){
        dispatcher.handleMessage(this, source);
    }

    @Override
    public String toString(){
        return labels[1]+name+'\''+labels[0]+value+'\'' + '}';
    }

    private static final String[] labels={decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)5; }
        return inputChars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5, with the default branch
     * covering remainder 4, then returns the interned String.
     */
    private static String decodeString(char[] valueStringBytes){
        char[] decodedChars = valueStringBytes;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 1: decodedChars[i]^=(char)52; break;
                case 3: decodedChars[i]^=(char)30; break;
                case 2: decodedChars[i]^=(char)11; break;
                case 0: decodedChars[i]^=(char)81; break;
                default: decodedChars[i]^=(char)5;
            }
        }
        return new String(decodedChars).intern();
    }
}
