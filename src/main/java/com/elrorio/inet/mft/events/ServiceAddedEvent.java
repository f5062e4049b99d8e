/*
 * Announces a service added to a domain, holding the domain name and the service's descriptor,
 * both required at construction. It keeps the domain name in its own field instead of extending
 * the domain base class, so getDomainName is defined here. accept passes this instance to the
 * typed Handler overload. toString surrounds the fields with two table strings that decode builds
 * once at class initialization.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ServiceAddedEvent implements Event<ServiceAddedEvent.Handler> {
    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceAddedEvent(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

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
        // Puts a quote character right after the domain name and a brace at the end; the table
        // entries supply the remaining labels.
        return strings[0]
                + this.domainName
                + '\''
                + strings[1]
                + this.descriptor
                + '}';
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '\035';
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int i = 0;
        char[] buffer = chars;
        final int end = length;
        while (i < end) {
            char[] target = buffer;
            final int index = i;
            // For example, position 6 gets the key of position 1, because 6 % 5 is 1.
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? '\035' : 'k') : 'a') : '\025') : '0');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(ServiceAddedEvent event, EventContext context);
    }
}
