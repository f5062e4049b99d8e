/*
 * Request sent to a FailoverSyncStateRequestHandler, which is given the request and context
 * through handleFailoverSyncStateRequest, while the state travels in a public mutable field.
 * accept returns true after the handler returns, and onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FailoverSyncStateRequest implements Request<FailoverSyncStateRequestHandler> {
    
    /**
     * Public and unchecked, so it may be null or be reassigned by anyone holding the request;
     * toString prints it as it stands.
     */
    public FailoverSyncState state;

    public boolean accept(FailoverSyncStateRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handleFailoverSyncStateRequest(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    @Override
    public String toString() {
        // The decoded label, then the state, then a closing brace.
        return label + state + '}';
    }

    private static final String label = decodeChars(toCharKey(""));

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        51;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // Index modulo 5 selects the XOR key from 36, 8, 68, 36 and 51.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    36 : 
                        (i % 5) == 1 ? 
                                    8 : 
                        (i % 5) == 2 ? 
                                    68 : 
                        (i % 5) == 3 ? 
                                    36 : 
                                    51));
        }

        return new String(a).intern();
    }
}
