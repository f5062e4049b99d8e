/*
 * Message that carries a single non-null name; when handled, it passes itself and the connection
 * it came on to a MessageHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class NameRequest extends AbstractMessageHandler2<MessageHandler3>
{
    public NameRequest(String name)
    {
        // A null name is rejected here, so toString and handlers can use name directly.
        Parameters.assertNotNull(name);
        this.name = name;
    }


    /**
     * Calls back into the handler with this instance, so the handler receives the concrete
     * NameRequest type.
     */
    @Override
    public void handle(MessageHandler3 handler, AsyncMessageConnection<Message2> connection)
    {
        handler.handle(this, connection);
    }


    @Override
    public String toString()
    {
        // Puts the name after the fixed prefix and closes it with a quote and a brace.
        return prefix + name + '\'' + '}';
    }


    public final String name;
    private static final char[] KEY = { 83, 118, 28, 15, 92 };
    private static final String prefix = decode(xorChars(""));

    private static String decode(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ KEY[i % 5]);
        }

        return new String(array).intern();
    }


    private static char[] xorChars(String s)
    {
        char[] characters = s.toCharArray();

        if (characters.length < 2)
        {
            characters[0] = (char) (characters[0] ^ 92);
        }

        return characters;
    }
}
