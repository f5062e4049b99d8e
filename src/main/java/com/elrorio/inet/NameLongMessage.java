/*
 * A command pairing a non-null name with a long value, handled through AbstractMessageHandler2 by
 * a CommandVisitor. handle passes both the message and the connection it arrived on to visit, so
 * the visitor can reply on that same connection. toString quotes the name and closes with a brace
 * after the value.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class NameLongMessage
        extends AbstractMessageHandler2<CommandVisitor> {

    public final String name;

    public final long value;


    public NameLongMessage(String name, long value){
        // Rejects a null name at construction, so name is never null afterwards; value has no
        // range check.
        Parameters.assertNotNull(name);
        this.name=name;
        this.value=value;
    }

    @Override
    public void handle(CommandVisitor dispatcher,
                       AsyncMessageConnection<Message2> source){
        dispatcher.visit(this, source);
    }

    @Override
    public String toString(){
        return labels[1]+name+'\''+labels[0]+value+'}';
    }

    private static final String[] labels={
            decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(String string){
        char[] inputChars=string.toCharArray();
        if (2>inputChars.length){ inputChars[0]^=(char)58; }
        return inputChars;
    }

    /**
     * XORs each char of the given array in place with a key picked by index modulo 5, then returns
     * the interned String.
     */
    private static String decodeString(char[] valueStringBytes){
        char[] decodedChars = valueStringBytes;
        int charCount = decodedChars.length;
        for(int i=0; i<charCount; i++){
            switch(i%5){
                case 4: decodedChars[i]^=(char)58; break;
                case 2: decodedChars[i]^=(char)21; break;
                case 1: decodedChars[i]^=(char)92; break;
                case 0: decodedChars[i]^=(char)74; break;
                case 3: decodedChars[i]^=(char)62;
            }
        }
        return new String(decodedChars).intern();
    }
}
