/*
 * An event reporting that a reverse proxy was deleted. It holds the proxy's resource descriptor
 * along with a host and a port. The constructor passes the context to AbstractDomainEvent and
 * requires a non-null descriptor, while host and port are stored without checks. Dispatch to
 * listeners goes through accept, which casts the handler to the nested Handler interface. Help
 * text is built once, at class load.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ReverseProxyDeletedEvent extends AbstractDomainEvent {

    private final ResourceDescriptor descriptor;
    private final String host;
    private final int port;

    private static final String helpText = decode(prepare(""));

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    /**
     * The descriptor must be non-null because getReverseProxyName dereferences it. A null host or
     * any port value is accepted.
     */
    public ReverseProxyDeletedEvent(EventContext context, ResourceDescriptor descriptor, String host, int port) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.host = host;
        this.port = port;
    }

    public ResourceDescriptor getReverseProxy() {
        return descriptor;
    }

    /**
     * Reads the name from the descriptor at call time, so a name change made after the event was
     * created shows up here.
     */
    public String getReverseProxyName() {
        return descriptor.getName();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Casts the handler to Handler; any other handler type causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Converts an encoded literal to chars; single-char literals get an extra XOR.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // XORs each char with a rotating 5-value key.
    private static String decode(char[] chars) {
        // The key cycles by index modulo 5; for example, index 4 uses key 19 and index 5 starts
        // again at 18.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ReverseProxyDeletedEvent event);
    }
}
