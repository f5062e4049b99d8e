/*
 * Immutable request pairing a drop-zone name with its DropZoneDescriptor, both checked non-null at
 * construction, and dispatched to DropZoneRequestHandler.handle. accept returns true after the
 * handler returns, and onNotHandled throws RequestNotHandledException carrying the request.
 * toString builds its text from two decoded labels held in a static array.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DropZoneRequest2 implements Request<DropZoneRequestHandler> {
    
    private final String name;
    private final DropZoneDescriptor descriptor;

    public DropZoneRequest2(String name, DropZoneDescriptor descriptor) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public boolean accept(DropZoneRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public DropZoneDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String toString() {
        // Renders as first label, name, a single quote, second label, the descriptor, then a
        // closing brace, so the order of the two labels matters.
        return decodedStrings[0] + name + '\'' + decodedStrings[1] + descriptor + '}';
    }

    /**
     * Built once during class initialization; each entry passes through toCharKey and then
     * decodeChars.
     */
    private static final String[] decodedStrings = {
        decodeChars(toCharKey("")),
        decodeChars(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        109;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // Each char is XORed with a key picked by index modulo 5 (106, 41, 33, 115, 109), so
            // index 5 reuses 106.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    106 : 
                        (i % 5) == 1 ? 
                                    41 : 
                        (i % 5) == 2 ? 
                                    33 : 
                        (i % 5) == 3 ? 
                                    115 : 
                                    109));
        }

        return new String(a).intern();
    }
}
