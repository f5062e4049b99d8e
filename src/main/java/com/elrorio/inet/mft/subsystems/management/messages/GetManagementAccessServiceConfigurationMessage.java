/*
 * Carries no data: a management request whose meaning lies in its type alone, dispatched by accept
 * to the Handler overload that takes this class. toString returns one label decoded at class
 * initialisation, so every instance prints the same interned string.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetManagementAccessServiceConfigurationMessage implements Message<GetManagementAccessServiceConfigurationMessage.Handler> {

    private static final String label = decodeText(toCharBuffer(""));

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetManagementAccessServiceConfigurationMessage message, ManagementConnection connection);
    }

    @Override
    public String toString() {
        // Returns the shared static label and adds nothing per instance.
        return label;
    }

    private static char[] toCharBuffer(String l) {
        char[] c = l.toCharArray();
        if (c.length < 2) c[0] ^= 's';
        return c;
    }

    /**
     * Each char is XORed with the key for its index modulo 5, and the result is interned. The
     * fifth key, 's', matches the one toCharBuffer applies to short arrays.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = '+';
                    break;
                case 1:
                    k = 'F';
                    break;
                case 2:
                    k = 0x0b;
                    break;
                case 3:
                    k = 0x0e;
                    break;
                default:
                    k = 's';
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
