/*
 * Static network helpers. One reports the local host's IP address as text and falls back to a
 * fixed constant on any failure. The other tests whether a port can be bound by opening a
 * PassiveSocketConnector and closing it at once.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

public class InetTools {

    private static final String fallbackAddress = decode(toChars(""));

    public static String getLocalIP() {
        String ip;
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (Throwable e) {
            ip = fallbackAddress;
        }
        return ip;
    }

    /**
     * Returns true only if binding host:port succeeds. The port is released again before
     * returning, so the answer holds only for that moment. An unresolvable host also counts as a
     * failure, and with throwExceptionOnFail set the IOException is rethrown wrapped in a
     * RuntimeException.
     */
    public static boolean verifyPort(String host, final int port, boolean throwExceptionOnFail) {
        try {
            // port has to be free
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
            connector.close();
            return true;
        } catch (IOException e) {
            if (throwExceptionOnFail) {
                throw new RuntimeException(e);
            }
            return false;
        }
    }

    private InetTools() {
        // prevents instantiation
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
