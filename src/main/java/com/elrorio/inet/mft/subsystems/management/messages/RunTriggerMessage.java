package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class RunTriggerMessage implements Message<RunTriggerMessage.Handler> {

    private String domainName;
    private String triggerName;

    public RunTriggerMessage(String domainName, String triggerName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
    }

    public RunTriggerMessage() {
    }

    public void accept(RunTriggerMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
    }

    public String toString() {
        // Uses labels[1] before labels[0]: label 1, domain name, quote, label 0, trigger name,
        // quote, closing brace, so reordering the array in the static block changes the output.
        return (((((labels[1] + domainName) + '\'') + labels[0]) + triggerName) + '\'') + '}';
    }
    
    private static final String[] labels;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(RunTriggerMessage message, ManagementConnection connection);
    };

    static {
        labels = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             // A one-character input is XORed with 34 here and then with 53 at position 0, for a
             // net key of 34 ^ 53 = 23.
             chars[0] ^= 34;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        // Works on the caller's array directly rather than a copy.
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 53; break;
                case 1:  keychar = 6; break;
                case 2:  keychar = 120; break;
                case 3:  keychar = 43; break;
                default: keychar = 34; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
