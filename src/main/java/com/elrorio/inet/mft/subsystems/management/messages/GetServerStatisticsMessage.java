/*
 * A field-less management request whose type states what is asked; accept forwards it with the
 * given connection to the Handler's overload for this class. toString returns one label decoded at
 * class initialisation and interned, identical across instances.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetServerStatisticsMessage implements Message<GetServerStatisticsMessage.Handler> {

    /**
     * Static, so the decode cost is paid once per class load.
     */
    private static final String label = decodeText(toCharBuffer(""));

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetServerStatisticsMessage message, ManagementConnection connection);
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toCharBuffer(String l) {
        char[] c = l.toCharArray();
        if (c.length < 2) c[0] ^= 0x0e;
        return c;
    }

    /**
     * Each char is XORed with a key picked by index modulo 5; the index-4 key 0x0e is the same one
     * toCharBuffer uses. The result is interned.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            final char k;
            switch (i % 5) {
                case 0:
                    k = 'T';
                    break;
                case 1:
                    k = 'Q';
                    break;
                case 2:
                    k = 'k';
                    break;
                case 3:
                    k = '3';
                    break;
                default:
                    k = 0x0e;
                    break;
            }
            c[i] ^= k;
        }
        return new String(c).intern();
    }
}
