/*
 * Request that pairs a name with a service descriptor and passes itself to a
 * ConnectionRequestHandler. Unlike requests that always answer true, accept returns whatever the
 * handler reports, so a handler can decline the request. onNotHandled throws
 * RequestNotHandledException, so a request that no handler accepts fails. toString frames the name
 * and descriptor with two constants decoded during class initialization.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest5 implements Request<ConnectionRequestHandler> {

    private final String name;
    private final ServiceDescriptor descriptor;

    /**
     * Both values must be non-null; each is checked before its field is assigned.
     */
    public ServiceDescriptorRequest5(String name, ServiceDescriptor descriptor) {

        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * A false result from the handler means this handler did not take the request.
     */
    public boolean accept(ConnectionRequestHandler handler, EventContext context) throws RequestException {
        return handler.handleRequest(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String toString() {
        return strings[1] + name + '\'' +
                strings[0] + descriptor +
                '}';
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        // Works on the passed array in place; the key for each character comes from idx % 5, so
        // index 6 reuses the case of index 1.
        for (int idx = 0, len = chars.length; len > idx; idx++) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 0x10;
                    break;
                case 1:
                    chars[idx] ^= 0x15;
                    break;
                case 2:
                    chars[idx] ^= 0x2b;
                    break;
                case 3:
                    chars[idx] ^= 0x53;
                    break;
                default:
                    chars[idx] ^= 0x74;
                    break;
            }
        }
        // Interning lets all uses share one pooled String instance.
        return new String(chars).intern();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * Evaluated once during class initialization; toString uses entry 1 before the name and entry
     * 0 before the descriptor.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
}
