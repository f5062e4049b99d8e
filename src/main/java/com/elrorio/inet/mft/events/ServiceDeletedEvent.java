/*
 * Carries the domain name and the service descriptor of a removed service to listeners through the
 * event framework's handler dispatch. The constructor checks both values with Assert.notNull and
 * keeps them in final fields, so an instance does not change once built. Delivery is double
 * dispatch: the framework calls accept with a Handler and a context, and accept turns that into a
 * call to Handler.handle with this event. toString joins two static fragments around the two
 * values; the static initializer fills those fragments once, when the class loads.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Typed on its own nested Handler, so the framework can only pass accept a listener written for
 * this event.
 */
public class ServiceDeletedEvent implements Event<ServiceDeletedEvent.Handler> {

    /**
     * Identifies the domain the service belonged to, since the descriptor alone is kept separate
     * from its domain here.
     */
    private final String domainName;
    private final ServiceDescriptor descriptor;
    
    /**
     * Each argument is checked with Assert.notNull before it is stored, in the same order as the
     * parameters.
     */
    public ServiceDeletedEvent(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Passes this event and the same context straight to the handler; nothing is caught here, so
     * any exception thrown by handle reaches the caller unchanged.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String toString() {
        // Fragment 0 comes first, then the domain name and a closing quote, then fragment 1, the
        // descriptor's own toString and a closing brace.
        return serviceDeletedStrings[0] + domainName + '\'' + serviceDeletedStrings[1] + descriptor + '}';
    }

    /**
     * Holds the two toString fragments; the static initializer below writes index 0 and then index
     * 1.
     */
    private static final String serviceDeletedStrings[] = new String[2];
    // Decodes the XOR-obfuscated toString fragments.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= '>';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= 'e';
                        break;
                    case 1:
                        value2[i] ^= 'c';
                        break;
                    case 2:
                        value2[i] ^= '%';
                        break;
                    case 3:
                        value2[i] ^= ']';
                        break;
                    default:
                        value2[i] ^= '>';
                        break;
                    }
                serviceDeletedStrings[0] = new String(value2).intern();
        final char value3[] = "".toCharArray();
        if(value3.length < 2) value3[0] ^= '>';
        final char value4[] = value3;
                for(int i1 = 0, length1 = value4.length; length1 > i1; i1++)
                    switch(i1 % 5) {
                    case 0:
                        value4[i1] ^= 'e';
                        break;
                    case 1:
                        value4[i1] ^= 'c';
                        break;
                    case 2:
                        value4[i1] ^= '%';
                        break;
                    case 3:
                        value4[i1] ^= ']';
                        break;
                    default:
                        value4[i1] ^= '>';
                        break;
                    }
                serviceDeletedStrings[1] = (new String(value4)).intern();
    }

    /**
     * Listeners implement this to receive the event, together with the context that the framework
     * passed to accept.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(ServiceDeletedEvent event, EventContext context);
    }
}
