/*
 * Wraps a String array, checked non-null, for a StringArrayRequestHandler. accept calls the
 * handler and always returns true, and toString prints a fixed label followed by the array as
 * rendered by ArrayTools.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringArrayRequest implements Request<StringArrayRequestHandler> {

    /**
     * The array is kept as passed and getValues returns it directly, so edits to its elements by
     * the caller or a handler are shared.
     */
    private final String[] values;

    public StringArrayRequest(String[] values) {
        Assert.notNull(values);
        this.values = values;
    }

    public boolean accept(StringArrayRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return label + ArrayTools.toString(values) + '}';
    }

    private static final String label = unmask(toChars(""));
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x19);
        }
        return c;
    }

    /**
     * XORs index i with 95, 34, 102, 30 or 25 for i modulo 5 equal to 0 through 4, in place, then
     * interns the string.
     */
    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 95
                : i % 5 == 1 ? 34
                : i % 5 == 2 ? 102
                : i % 5 == 3 ? 30
                : 25));
        }
        return new String(text).intern();
    }
}
