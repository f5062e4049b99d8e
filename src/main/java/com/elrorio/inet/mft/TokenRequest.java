/*
 * Carries a non-null token string to TaskRequestHandler.handle. accept always returns true, and
 * onNotHandled throws RequestNotHandledException. toString shows the token after a constant prefix
 * decoded once when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TokenRequest
    implements Request<TaskRequestHandler>
{
    private final String token;

    public TokenRequest(String token)
    {
        Assert.notNull(token);
        this.token = token;
    }

    public boolean accept(TaskRequestHandler requestHandler,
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

    public String getToken()
    {
        return token;
    }

    public String toString()
    {
        // The output is the constant, the token, a quote and a closing brace.
        return strings + token + '\'' + '}';
    }

    /**
     * Computed once at class initialisation; the extra XOR in toKeyChars is applied before
     * decodeString runs.
     */
    private static final String strings = decodeString(toKeyChars(""));

    // Single-character literals get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] = (char)(ac[0] ^ 27);
        return ac;
    }

    // Decodes an encoded literal with a five-byte repeating XOR key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        char ac1[] = ac;
        // XORs each char in place with a key chosen by j % 5; index 2 uses key 71, and index 7
        // uses it again.
        for(int j = 0; i > j; j++) {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int l;
            switch(j % 5) {
            // Only for indices whose remainder mod 5 is 4.
            default:
                l = 27;
                break;

            case 0: // '\0'
                l = 63;
                break;

            case 1: // '\001'
                l = 7;
                break;

            case 2: // '\002'
                l = 71;
                break;

            case 3: // '\003'
                l = 116;
                break;
            }
            ac2[k] = (char)(c ^ l);
        }

        // Interned so equal decoded texts share one String.
        return (new String(ac1)).intern();
    }
}
