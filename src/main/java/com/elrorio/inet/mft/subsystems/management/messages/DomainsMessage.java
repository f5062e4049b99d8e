/*
 * Carries an array of domain descriptors as a management message and hands it to a Handler. A
 * caller either passes the array to the constructor or creates an empty message and fills it
 * through setDescriptors. accept then routes the message and a connection to Handler.handle. The
 * array is stored by reference, so later changes to its elements show in getDescriptors and
 * toString.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class DomainsMessage implements Message<DomainsMessage.Handler> {

    /**
     * Built once, at class initialization, by running the literal through toCharBuffer and then
     * decode; every toString call reuses this value.
     */
    static private final String prefix = decode(toCharBuffer(""));

    /**
     * Stays null only while the no-argument constructor has been used and setDescriptors has not
     * yet been called.
     */
    private DomainDescriptor[] descriptors;

    public DomainsMessage(DomainDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainsMessage() {
    }

    /**
     * The message passes itself to the Handler's handle method typed for DomainsMessage, so the
     * caller needs no cast or type check.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(DomainDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    @Override
    public String toString() {
        // Concatenates the prefix, the array rendered by ArrayTools.toString and a closing brace.
        return prefix +
                ArrayTools.toString(descriptors) +
                '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // For a one-char text the single char is XORed with 0x42 here and then with 0x3b at
            // index 0 in decode; texts of two or more chars pass through unchanged.
            res[0] ^= ((char) 0x42);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 7 gives 7 % 5 = 2, so mask 0x7e; indices 4, 9 and 14 all fall to
            // the default 0x42.
            switch (i % 5) {
                case 0:
                    mask = 0x3b;
                    break;
                case 1:
                    mask = 0x1b;
                    break;
                case 2:
                    mask = 0x7e;
                    break;
                case 3:
                    mask = 0x1f;
                    break;
                default:
                    mask = 0x42;
            }
            text[i] ^= mask;
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(text).intern();
    }

    /**
     * Implemented by code that processes DomainsMessage; accept is the only caller of handle shown
     * here.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DomainsMessage message, ManagementConnection connection);
    }
}
