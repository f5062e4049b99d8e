/*
 * Passes a required name to a ProxyRequestHandler through handleProxy. accept returns false after
 * the handler runs, and onNotHandled is empty, so the request never fails when no handler takes
 * it. toString puts the name in quotes after one fixed prefix built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameRequest implements Request<ProxyRequestHandler>
{
    private final String name;

    public NameRequest(String name)
    {
        Assert.notNull( name );
        this.name = name;
    }

    public boolean accept( ProxyRequestHandler proxyRequestHandler, EventContext eventContext ) throws RequestException
    {
        proxyRequestHandler.handleProxy( this, eventContext );
        // Returns false even when handleProxy completes normally.
        return false;
    }

    public void onNotHandled() throws RequestException
    {}

    public String getName()
    {
        return name;
    }

    public String toString() {
        // Output is the fixed prefix, the name, a quote, then a closing brace.
        return strings + name + '\'' + '}';
    }

/**
 * A single String rather than an array, because toString needs only one prefix.
 */
private static final String strings
        = decode(toChars(""));

private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 4 falls to the default
     * and uses key 90.
     */
    private static String decode(char[] chars)
    {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 90;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
