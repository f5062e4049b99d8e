/*
 * Event carrying a source, a host and a port, which are set once in the constructor and only read
 * afterwards. toString joins a constant, the host, a second constant and the port.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshDisconnectedEvent extends EventObject {

    private String host;
    private int port;

    /**
     * The source goes to EventObject, which throws IllegalArgumentException for null. Host and
     * port are stored without checks.
     */
    public SshDisconnectedEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Joins STRINGS[1] before the host and STRINGS[0] before the port, the reverse of the
        // index order; a null host prints as "null".
        return STRINGS[1] +
                host + STRINGS[0] +
                port;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 0x05) {
                case 0:
                    chars[i] ^= 0x76;
                    break;
                case 1:
                    chars[i] ^= 0x0B;
                    break;
                case 2:
                    chars[i] ^= 0x50;
                    break;
                case 3:
                    chars[i] ^= 0x7B;
                    break;
                default:
                    chars[i] ^= 0x30;
                    break;
            }

        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS = new String[]{decode(prepare("")), decode(prepare(""))};
}
