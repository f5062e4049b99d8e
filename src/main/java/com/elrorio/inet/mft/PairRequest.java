/*
 * Carries a name and value to PairRequestHandler.handlePairRequest, with the same shape as
 * NameValueRequest3 but a different handler type. accept always returns true, and onNotHandled
 * throws RequestNotHandledException. The name is checked with Assert.notNull and the value with
 * Assert.isValidString; both fields are final.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PairRequest
    implements Request<PairRequestHandler>
{
    private final String name;
    private final String value;

    public PairRequest(String name, String value)
    {
        Assert.notNull(name);
        this.name = name;

        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(PairRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handlePairRequest(this, eventContext);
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
        // Produces the first constant, name, quote, second constant, value, quote and closing
        // brace, in that order.
        return strings[0] + name + '\'' +
                strings[1] + value + '\'' + '}';
    }

    /**
     * Two constants decoded once at class initialisation, index 0 first.
     */
    private static final String strings[] = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 70);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Each position is XORed in place by a key picked from j % 5; at index 5 the remainder 0
        // selects key 74.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Used only when j % 5 is 4.
            default:
                l = 70;
                break;

            case 0: // '\0'
                l = 74;
                break;

            case 1: // '\001'
                l = 113;
                break;

            case 2: // '\002'
                l = 89;
                break;

            case 3: // '\003'
                l = 68;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interned so equal decoded texts share a single instance.
        return (new String(ac1)).intern();
    }
}
