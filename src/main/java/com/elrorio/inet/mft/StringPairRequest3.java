/*
 * Immutable key and value pair dispatched to a ProcessRequestHandler through handleProcessRequest.
 * The constructor checks the key only for null but checks the value with Assert.isValidString, so
 * the two strings face different rules. accept returns true after the handler returns, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest3 implements Request<ProcessRequestHandler> {
    
    private final String key;
    private final String value;

    /**
     * The key is checked before the value, so a bad key fails first even when the value is also
     * invalid.
     */
    public StringPairRequest3(String key, String value) {
        Assert.notNull(key);
        this.key = key;
        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(ProcessRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handleProcessRequest(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Renders first label, key, quote, second label, value, quote, closing brace, so each
        // string is followed by a quote.
        return decodedStrings[0] + key + '\'' + decodedStrings[1] + value + '\'' + '}';
    }

    private static final String[] decodedStrings = {
        decodeChars(toCharKey("")),
        decodeChars(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        88;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // Index modulo 5 chooses the XOR key from 107, 72, 112, 27 and 88.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    107 : 
                        (i % 5) == 1 ? 
                                    72 : 
                        (i % 5) == 2 ? 
                                    112 : 
                        (i % 5) == 3 ? 
                                    27 : 
                                    88));
        }

        return new String(a).intern();
    }
}
