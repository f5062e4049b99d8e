/*
 * Message naming a service and its owner, both required to be non-null. When handled, it passes
 * itself and the connection it came on to the listener's onConnection.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class ServiceRequest extends AbstractMessageHandler2<ConnectionListener> {

    public final String name;

    public final String owner;

    public ServiceRequest(String name, String owner) {
        Parameters.assertNotNull(name);
        this.name = name;
        Parameters.assertNotNull(owner);
        this.owner = owner;
    }

    public void handle(ConnectionListener listener, AsyncMessageConnection<Message2> connection) {
        listener.onConnection(this, connection);
    }

    public String toString() {
        // Puts name and owner in single quotes between the texts labels and ends with a closing
        // brace.
        return texts[0] + name + '\'' + texts[1] + owner + '\'' + '}';
    }

    private static final String[] texts = {
        decodeText(decodeChars("")),
        decodeText(decodeChars(""))
    };

    // Decodes the encoded string constants.
    private static char[] decodeChars(String v) {
        char[] c = v.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x68;
        }
        return c;
    }

    /**
     * Applies one of five XOR keys to each character according to its position modulo 5, then
     * interns the result.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: { c[i] ^= 60; } break;
                case 1: { c[i] ^= 96; } break;
                case 2: { c[i] ^= 62; } break;
                case 3: { c[i] ^= 72; } break;
                default: { c[i] ^= 104; }
            }
        }
        return new String(c).intern();
    }

}
