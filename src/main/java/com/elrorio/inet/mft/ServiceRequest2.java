/*
 * Pairs a required descriptor and its originating context, both fixed at construction, with a
 * Service slot filled by setService. accept hands the request to a ServerRequestHandler and
 * returns that handler's own result. An unhandled request throws RequestNotHandledException.
 * toString prints all three fields, each after one of three fixed prefixes built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class ServiceRequest2 implements Request<ServerRequestHandler> {
    /**
     * Kept apart from the context passed to accept, which shadows it there; getContext returns
     * this stored one.
     */
    private final EventContext context;
    private final ServiceDescriptor descriptor;
    /**
     * Null until setService runs, so getService and toString can see null.
     */
    private Service service;

    public ServiceRequest2(EventContext context, ServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public boolean accept(ServerRequestHandler handler, EventContext context) throws RequestException {
        // Unlike the fixed true or false returned elsewhere, the result comes from handleServer.
        return handler.handleServer(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public EventContext getContext() {
        return context;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        Assert.notNull(service);
        this.service = service;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder( );
        // Prefixes are used out of array order: strings[2] before the context, strings[0] before
        // the descriptor, and strings[1] before the service, followed by a closing brace.
        sb.append(strings[2]).append( context );
        sb.append(strings[0]).append( descriptor );
        sb.append(strings[1]).append( service );
        sb.append('}');
        return sb.toString();
    }

/**
 * Three entries, each built once at class load by toChars and then decode.
 */
private static final String[] strings
        = new String[]{decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))};

/**
 * Returns the string's characters as a fresh array that decode rewrites in place.
 */
private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    
    /**
     * XORs each character with a key chosen by its index modulo 5; index 8 gives 8 % 5 = 3, which
     * selects key 111.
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
                    key = 34;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 35;
                    break;
            }

            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
