package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ReplaceServiceMessage implements Message<ReplaceServiceMessage.Handler> {

    private String domainName;
    private ServiceDescriptor oldDescriptor;
    private ServiceDescriptor newDescriptor;

    public ReplaceServiceMessage(String domainName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        // No null check here, unlike the other two fields, so a message built by this constructor
        // may carry a null old descriptor and getOldDescriptor may return null.
        this.oldDescriptor = oldDescriptor;
        Assert.notNull(newDescriptor);
        this.newDescriptor = newDescriptor;
    }

    public ReplaceServiceMessage() {
    }

    public void accept(ReplaceServiceMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getOldDescriptor() {
        return oldDescriptor;
    }

    public void setOldDescriptor(ServiceDescriptor oldDescriptor) {
        // Unlike the constructor, the setter rejects null, so once set through this method the old
        // descriptor cannot be cleared back to null.
        Assert.notNull(oldDescriptor);
        this.oldDescriptor = oldDescriptor;
    }

    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }

    public void setNewDescriptor(ServiceDescriptor newDescriptor) {
        Assert.notNull(newDescriptor);
        this.newDescriptor = newDescriptor;
    }

    public String toString() {
        // Text order is label 0, domain name, quote, label 1, old descriptor, label 2, new
        // descriptor, closing brace; a null old descriptor prints as null through string
        // concatenation.
        return ((((labels[0] + domainName) + '\'') + labels[1] + oldDescriptor) + labels[2] + newDescriptor) + '}';
    }
    
    private static final String[] labels;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(ReplaceServiceMessage message, ManagementConnection connection);
    };

    static {
        // Three labels in index order 0, 1, 2, matching their use in toString.
        labels = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 32;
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
                case 0:  keychar = 64; break;
                case 1:  keychar = 71; break;
                case 2:  keychar = 34; break;
                case 3:  keychar = 102; break;
                default: keychar = 32; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
