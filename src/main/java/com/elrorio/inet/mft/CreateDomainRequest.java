/*
 * Carries a Domain to a CreateDomainRequestHandler through accept. The request counts as handled
 * once the handler returns, and if no handler takes it, onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class CreateDomainRequest implements Request<CreateDomainRequestHandler> {

    /**
     * Final and checked non-null in the constructor, so getDomain never returns null.
     */
    private final Domain domain;

    public CreateDomainRequest(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public boolean accept(CreateDomainRequestHandler handler, EventContext context) throws RequestException {
        handler.handleCreateDomainRequest(this, context);
        // Returns true whenever the handler returns without throwing.
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Domain getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // Joins the label constant, the domain's string form and a closing brace.
        return label + domain + '}';
    }

    private static final String label = unmask(toChars(""));
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0xd);
        }
        return c;
    }

    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 46
                : i % 5 == 1 ? 125
                : i % 5 == 2 ? 3
                : i % 5 == 3 ? 59
                : 13));
        }
        return new String(text).intern();
    }
}
