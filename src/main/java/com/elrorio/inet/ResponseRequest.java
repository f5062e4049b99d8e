/*
 * Parameterless message that, when handled, hands itself and its connection to a MessageHandler2.
 * Its string form is one fixed text, built once in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class ResponseRequest extends AbstractMessageHandler2<MessageHandler2>
{
    public ResponseRequest()
    {
    }


    /**
     * Calls back into the handler with this instance, so the handler receives the concrete
     * ResponseRequest type.
     */
    @Override
    public void handle(MessageHandler2 handler, AsyncMessageConnection<Message2> connection)
    {
        handler.handle(this, connection);
    }


    @Override
    public String toString()
    {
        // Returns the shared constant, so every instance prints the same text.
        return DECODED;
    }


    private static final String DECODED;

    private static String decode(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ XOR_KEY[i % 5]);
        }

        return new String(array).intern();
    }


    private static char[] xorChars(String s)
    {
        char[] characters = s.toCharArray();

        if (characters.length < 2)
        {
            characters[0] = (char) (characters[0] ^ 86);
        }

        return characters;
    }


    private static final char[] XOR_KEY = {70, 30, 121, 38, 86};

    static
    {
        DECODED = decode(xorChars(""));
    }
}
