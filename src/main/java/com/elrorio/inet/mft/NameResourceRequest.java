/*
 * Pairs a name with a ResourceDescriptor, both required non-null, and delivers them to a
 * NameResourceRequestHandler through onResourceUpdate. accept returns true after that call, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

public class NameResourceRequest implements Request<NameResourceRequestHandler> {

    private final String name;
    private final ResourceDescriptor resource;

    public NameResourceRequest(String name, ResourceDescriptor resource) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(resource);
        this.resource = resource;
    }

    public boolean accept(NameResourceRequestHandler handler, EventContext context) throws RequestException {
        handler.onResourceUpdate(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor getResource() {
        return resource;
    }

    @Override
    public String toString() {
        // Prints labels[0], the name in single quotes, labels[1], the resource's own toString and
        // a closing brace.
        return labels[0] + name + '\'' + labels[1] + resource + '}';
    }

    /**
     * Both entries are computed once at class initialization, each by toChars and then unmask, and
     * interned.
     */
    private static final String[] labels = {
        unmask(toChars("")),
        unmask(toChars(""))
    };
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            int i = 0;
            c[i] = (char) (c[i] ^ 0x3f);
        }
        return c;
    }

    /**
     * Mutates the passed array in place with a five-step XOR cycle of 30, 94, 11, 10 and 63 by
     * index modulo 5. For example, index 3 uses 10, and index 5 uses 30 again.
     */
    private static String unmask(final char[] text) {
        for (int i=0, n = text.length; i<n; i++) {
            text[i] = (char) (text[i] ^ (i % 5 == 0 ? 30
                : i % 5 == 1 ? 94
                : i % 5 == 2 ? 11
                : i % 5 == 3 ? 10
                : 63));
        }
        return new String(text).intern();
    }
}
