/*
 * Base for transport-level domain events that records the local (server) and remote (client)
 * TransportAddress of a connection and exposes each one's host and port. toString puts both
 * addresses, separated by label strings, in front of the parent's text. The labels sit in a static
 * array built once at class initialization by passing each entry through toXorKey and then
 * xorDecode. The address getters assume both addresses are non-null.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public abstract class AbstractTransportEvent extends AbstractDomainEvent {
    protected final TransportAddress localAddress;
    protected final TransportAddress remoteAddress;

    protected AbstractTransportEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress) {
        super(context);
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    public String getServerIP() {
        return this.localAddress.getHost();
    }

    public int getServerPort() {
        return this.localAddress.getPort();
    }

    public String getClientIP() {
        return this.remoteAddress.getHost();
    }

    public int getClientPort() {
        return this.remoteAddress.getPort();
    }

    @Override
    public String toString() {
        // The labels are used in the order index 2, 0, 1, so the array order differs from the
        // output order.
        return labels[2] + this.localAddress + labels[0] + this.remoteAddress + labels[1] + super.toString();
    }

    public static boolean traceEnabled = false;

    /**
     * Filled during class initialization; each entry is an interned String shared by every
     * instance.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorKey("")),
            xorDecode(toXorKey("")),
            xorDecode(toXorKey("")),
    };

    private static char[] toXorKey(String str) {
        char[] out = str.toCharArray();
        // For a one-character input, the first char is flipped with 0x3D, the same value xorDecode
        // applies at positions 4, 9, 14 and so on.
        if (out.length < 2) {
            out[0] ^= 0x3D;
        }
        return out;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String xorDecode(char[] str) {
        // The caller's array is changed in place, not copied.
        char[] out = str;
        for (int i = 0, n = out.length; i < n; i++) {
            char c = out[i];
            // The key byte cycles with the position, for example index 7 gives 7 % 5 = 2 and is
            // flipped with 0x63.
            switch (i % 5) {
                case 0:
                    c ^= 0x2e;
                    break;
                case 1:
                    c ^= 0x41;
                    break;
                case 2:
                    c ^= 0x63;
                    break;
                case 3:
                    c ^= 0x68;
                    break;
                default:
                    c ^= 0x3d;
                    break;
            }
            out[i] = c;
        }
        // Interning returns the pooled instance for equal content, so equal labels share one
        // object.
        return new String(out).intern();
    }
}
