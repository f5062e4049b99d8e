/*
 * Carries a from name and a to name, both required non-null, to a NamePairRequestHandler. accept
 * calls the handler and always returns true, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamePairRequest implements Request<NamePairRequestHandler> {

    private final String from;
    private final String to;

    public NamePairRequest(String from, String to) {
        Assert.notNull(from);
        this.from = from;
        Assert.notNull(to);
        this.to = to;
    }

    public boolean accept(NamePairRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toString() {
        // Uses labels[1] before the from value and labels[0] before the to value, quoting each
        // value and ending with a brace. Swapping the array entries would swap the printed labels.
        return labels[1] + from + '\'' + labels[0] + to + '\'' + '}';
    }

    private static final String[] labels = {
        unmask(toChars("")),
        unmask(toChars(""))
    };

    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x1e);
        }
        return c;
    }

    /**
     * Rewrites the array in place, XORing index i with 89, 81, 108, 100 or 30 as i modulo 5 runs
     * from 0 to 4. For example, index 7 gives 7 % 5 = 2 and uses 108.
     */
    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 89
                : i % 5 == 1 ? 81
                : i % 5 == 2 ? 108
                : i % 5 == 3 ? 100
                : 30));
        }
        return new String(text).intern();
    }
}
