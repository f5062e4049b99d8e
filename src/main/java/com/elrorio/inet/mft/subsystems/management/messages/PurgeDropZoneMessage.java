package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class PurgeDropZoneMessage implements Message<PurgeDropZoneMessage.Handler> {

    private String domainName;
    private String dropZoneName;

    public PurgeDropZoneMessage(String domainName, String dropZoneName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    public PurgeDropZoneMessage() {
    }

    public void accept(PurgeDropZoneMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDropZoneName() {
        return dropZoneName;
    }

    public void setDropZoneName(String dropZoneName) {
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    public String toString() {
        // labels[1] is used before labels[0]: the text runs label 1, domain name, quote, label 0,
        // drop zone name, quote, closing brace, so swapping the array order in the static block
        // would change the output.
        return (((((labels[1] + domainName) + '\'') + labels[0]) + dropZoneName) + '\'') + '}';
    }
    
    private static final String[] labels;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(PurgeDropZoneMessage message, ManagementConnection connection);
    };

    static {
        labels = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             // A one-character input is XORed with 88 here and again with 88 at position 0 in
             // decodeString, so that character comes out unchanged.
             chars[0] ^= 88;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 88; break;
                case 1:  keychar = 38; break;
                case 2:  keychar = 46; break;
                case 3:  keychar = 12; break;
                default: keychar = 88; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
