/*
 * Asks for a value by name. The name is fixed and checked by Assert.isValidString, and accept
 * passes the request to ValueRequestHandler.handle and returns true. A handler may fill in the
 * value with setValue, and onNotHandled throws RequestNotHandledException. toString joins two
 * constants, decoded at class load, with the quoted name and value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ValueRequest
    implements Request<ValueRequestHandler>
{
    private final String name;
    /**
     * Null until setValue is called, so toString can print null for an unfilled request.
     */
    private String value;

    public ValueRequest(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(ValueRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handle(this, eventContext);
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

    public void setValue(String value)
    {
        Assert.notNull(value);
        this.value = value;
    }

    @Override
    public String toString()
    {
        // strings[1] precedes the name and strings[0] the value.
        return strings[1] + name + '\'' +
                strings[0] + value + '\'' + '}';
    }

    private static final String strings[] = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))};

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 41);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Per-char in-place XOR with a key picked by j % 5; index 1 uses 23, and index 6 also uses
        // 23.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Reached only when j % 5 is 4.
            default:
                l = 41;
                break;

            case 0: // '\0'
                l = 43;
                break;

            case 1: // '\001'
                l = 23;
                break;

            case 2: // '\002'
                l = 109;
                break;

            case 3: // '\003'
                l = 108;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interning lets equal decoded texts share one instance.
        return (new String(ac1)).intern();
    }
}
