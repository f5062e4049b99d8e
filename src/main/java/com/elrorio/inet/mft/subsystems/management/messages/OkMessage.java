package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class OkMessage implements Message<OkMessage.Handler> {

    public OkMessage() {
    }

    public void accept(OkMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        // With no state to print, the cached label is the whole description, and the same interned
        // instance is returned on every call.
        return prefix;
    }
    
    private static final String prefix;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(OkMessage message, ManagementConnection connection);
    };

    static {
        prefix = decodeString(toXorChars(""));
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 33;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        // No copy is made, so the array from toXorChars is decoded in place.
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 90; break;
                case 1:  keychar = 41; break;
                case 2:  keychar = 114; break;
                case 3:  keychar = 119; break;
                default: keychar = 33; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        // intern makes the returned label share one instance with any equal string in the pool.
        return new String(decoded).intern();
    }

}
