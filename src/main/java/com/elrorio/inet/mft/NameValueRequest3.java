/*
 * Carries a name and value pair to SessionRequestHandler2.handle. accept always returns true, and
 * onNotHandled throws RequestNotHandledException. The name is checked with Assert.notNull, while
 * the value must pass Assert.isValidString. toString interleaves two constants, decoded once at
 * class load, with the quoted name and value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest3
    implements Request<SessionRequestHandler2>
{
    private final String name;
    private final String value;

    public NameValueRequest3(String name, String value)
    {
        Assert.notNull(name);
        this.name = name;

        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(SessionRequestHandler2 handler, EventContext eventContext)
        throws RequestException
    {
        handler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        // The order is the first constant, name, quote, second constant, value, quote and closing
        // brace.
        return strings[0] + name + '\'' +
                strings[1] + value + '\'' + '}';
    }

    /**
     * Both entries are decoded independently, in array order, when the class initialises.
     */
    private static final String strings[] = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 37);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // XORs each char in place with a key chosen by index mod 5; index 8 gives 8 % 5 = 3, key
        // 106.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Reached only when j % 5 equals 4.
            default:
                l = 37;
                break;

            case 0: // '\0'
                l = 39;
                break;

            case 1: // '\001'
                l = 92;
                break;

            case 2: // '\002'
                l = 111;
                break;

            case 3: // '\003'
                l = 106;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interned so identical decoded texts share one String.
        return (new String(ac1)).intern();
    }
}
