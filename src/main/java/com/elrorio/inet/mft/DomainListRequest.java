/*
 * Asks a DomainListRequestHandler for domains. accept calls the handler and always returns true,
 * the handler stores results through setDomains, and toString prints a stored label followed by
 * the collection.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class DomainListRequest implements Request<DomainListRequestHandler> {

    /**
     * Null until setDomains is called, so getDomains returns null if no handler set it.
     */
    private Collection<Domain> domains;

    public boolean accept(DomainListRequestHandler handler, EventContext context) {
        handler.handleDomainListRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Collection<Domain> getDomains() {
        return domains;
    }

    public void setDomains(Collection<Domain> domains) {
        Assert.notNull(domains);
        this.domains = domains;
    }

    @Override
    public String toString() {
        return label + domains + '}';
    }

    /**
     * Computed once, when the class initializes, by passing the array from toChars through unmask;
     * the result is interned.
     */
    private static final String label = unmask(toChars(""));
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x65);
        }
        return c;
    }

    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 33
                : i % 5 == 1 ? 88
                : i % 5 == 2 ? 120
                : i % 5 == 3 ? 92
                : 101));
        }
        return new String(text).intern();
    }
}
