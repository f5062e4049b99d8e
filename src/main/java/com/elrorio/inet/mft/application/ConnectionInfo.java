/*
 * Holds the host, port, username and path of one connection in public final fields set once by the
 * constructor, and renders host, port and username as text built from a string table filled at
 * class load. Building that text may also flip the shared GuiClientApplication.modeFlag, depending
 * on AbstractEvent.toggleModeFlag.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.util.event.AbstractEvent;

public class ConnectionInfo {
    private static final String[] decodedStrings = {decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars("")),
decodeString(scrambleChars(""))};
    public ConnectionInfo(String host, int port, String username, String path) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.path = path;
    }

    @Override
    public String toString() {
        // The flag is read before the text is built, so any flip below is based on the value seen
        // on entry.
        boolean modeFlag = GuiClientApplication.modeFlag;
        String s = decodedStrings[0] + host + '\'' +
                decodedStrings[1] + port +
                decodedStrings[3] + username + '\'' +
                decodedStrings[2] +
                '}';
        if (AbstractEvent.toggleModeFlag) {
            GuiClientApplication.modeFlag = !modeFlag;
        }
        return s;
    }

    public final String host;
    public final int port;
    public final String username;
    public final String path;

    private static char[] scrambleChars(String source) {
        char[] result = source.toCharArray();
        if (result.length < 2) { result[0] ^= 'H'; }
        return result;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, size = values.length; i < size; i++) {
            // Each char is XORed in place with one of five key values picked by index mod 5; for
            // example, index 6 gives 6 % 5 = 1 and uses 79. The result is interned, so equal
            // strings share one instance.
            values[i] ^= (char) (i % 5 == 0 ? 114 : i % 5 == 1 ? 79 : i % 5 == 2 ? 20 : i % 5 == 3 ? 117 : 'H');
        }

        return new String(values).intern();
    }

}
