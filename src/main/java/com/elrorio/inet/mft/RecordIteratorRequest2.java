/*
 * Request passed to RecordIteratorRequestHandler2.handleRecordIteratorRequest, where a handler can
 * supply a RecordIterator through setIterator, and callers read it back with getIterator. accept
 * returns true after the handler returns and lets its RequestException propagate, and onNotHandled
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class RecordIteratorRequest2 implements Request<RecordIteratorRequestHandler2> {
    
    /**
     * Null until setIterator is called; the setter refuses null, so the field never goes back to
     * null.
     */
    private RecordIterator iterator;

    public boolean accept(RecordIteratorRequestHandler2 handler, EventContext context) throws Request.RequestException {
        handler.handleRecordIteratorRequest(this, context);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public RecordIterator getIterator() {
        return iterator;
    }

    public void setIterator(RecordIterator iterator) {
        Assert.notNull(iterator);
        this.iterator = iterator;
    }

    @Override
    public String toString() {
        // The decoded label, then the iterator's own toString (or null), then a closing brace.
        return label + iterator + '}';
    }

    private static final String label = decodeChars(toCharKey(""));

    private static char[] toCharKey(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 
                        68;
        }
        return ca;
    }

    private static String decodeChars(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            // The XOR key is picked by index modulo 5 from 106, 116, 82, 73 and 68, e.g. index 3
            // uses 73.
            a[i] = (char) (
                    a[i] ^ 
                            ((i % 5) == 0 ? 
                                    106 : 
                        (i % 5) == 1 ? 
                                    116 : 
                        (i % 5) == 2 ? 
                                    82 : 
                        (i % 5) == 3 ? 
                                    73 : 
                                    68));
        }

        return new String(a).intern();
    }
}
