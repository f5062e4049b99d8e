package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class PauseDomainMessage implements Message<PauseDomainMessage.Handler> {

    private String domainName;

    public PauseDomainMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public PauseDomainMessage() {
    }

    public void accept(PauseDomainMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String toString() {
        // The name is appended as is, followed by a closing quote and brace.
        return ((prefix + domainName) + '\'') + '}';
    }
    
    private static final String prefix;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(PauseDomainMessage message, ManagementConnection connection);
    };

    static {
        // Evaluated once at class load; every later toString reuses the result.
        prefix = decodeString(toXorChars(""));
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 90;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        char[] decoded = encoded;
        int keylen = 5;
        // Example: the sixth character sits at position 5, and 5 % 5 = 0 selects 93.
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 93; break;
                case 1:  keychar = 12; break;
                case 2:  keychar = 29; break;
                case 3:  keychar = 125; break;
                default: keychar = 90; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
