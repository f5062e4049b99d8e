/*
 * Carries a non-null Domain to ServiceRequestHandler3.handleDomainStart. Like PassThroughRequest
 * and unlike the other requests here, accept returns false and onNotHandled does nothing, so no
 * exception follows when nobody handles it. toString prepends a constant text built once at class
 * load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainRequest4
    implements Request<ServiceRequestHandler3>
{
    private final Domain domain;

    public DomainRequest4(Domain domain)
    {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public boolean accept(ServiceRequestHandler3 handler,
                          EventContext eventContext)
        throws RequestException
    {
        handler.handleDomainStart(this, eventContext);
        return false;
    }

    public void onNotHandled()
        throws RequestException
    {
    }

    public Domain getDomain()
    {
        return domain;
    }

    @Override
    public String toString()
    {
        // Joins the constant, the domain's toString and a closing brace.
        return strings + domain + '}';
    }

    private static final String strings = decodeString(toKeyChars(""));

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 97);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // Rewrites the given array in place; the key for index j depends on j % 5, so index 7 uses
        // case 2, key 115.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Only hit when j % 5 is 4, since the cases cover 0 to 3.
            default:
                l = 97;
                break;

            case 0: // '\0'
                l = 110;
                break;

            case 1: // '\001'
                l = 77;
                break;

            case 2: // '\002'
                l = 115;
                break;

            case 3: // '\003'
                l = 39;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interning lets equal decoded texts share one String instance.
        return (new String(ac1)).intern();
    }
}
