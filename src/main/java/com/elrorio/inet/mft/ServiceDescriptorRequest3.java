/*
 * Wraps a required service descriptor for a ServiceRequestHandler2. Other requests here always
 * return true or always return false, but accept returns whatever handleServiceOperation returns,
 * so the handler decides the result. An unhandled request throws RequestNotHandledException, and
 * toString prints the descriptor after one fixed prefix.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest3 implements Request<ServiceRequestHandler2> {
    /**
     * Not final, but it has no setter, so it keeps the value given to the constructor.
     */
    private ServiceDescriptor descriptor;

    public ServiceDescriptorRequest3(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public boolean accept(ServiceRequestHandler2 handler, EventContext context) throws RequestException {
        // The handler's own boolean is passed straight back to the caller of accept.
        return handler.handleServiceOperation(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String toString() {
        // Output is the fixed prefix, the descriptor, then a closing brace.
        return strings + descriptor + '}';
    }

/**
 * Built once at class load through toChars and decode.
 */
private static final String strings = decode(toChars(""));

private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 2 selects key 60.
     */
    private static String decode(char[] chars)
    {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 85;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
