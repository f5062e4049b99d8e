/*
 * Carries a single DomainDescriptor, with no separate domain name, and dispatches itself through
 * accept to StoreDomainMessage.Handler. The descriptor goes to Assert.notNull in both the
 * constructor and the setter. The no-argument constructor leaves it null until setDescriptor runs.
 * toString puts one class-level text piece before the descriptor's text.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreDomainMessage implements Message<StoreDomainMessage.Handler> {

    private DomainDescriptor descriptor;

    public StoreDomainMessage(DomainDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public StoreDomainMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(DomainDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // literals is a single String here, and a null descriptor prints as null.
        return "" + literals + "" + descriptor + '}';
    }

	/**
	 * Computed once at class load.
	 */
	private static final String literals = decodeChars(prepareChars(""));

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // Input shorter than two chars has its first char XORed with 'x'.
            chars[0] ^= 'x';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeChars(char[] chars) {
        int size = chars.length;
        char[] reference = chars;
        for (int index = 0; index < size; index++) {
            char origin = reference[index];
            int key;
            // Index 0 uses key 44, and index 7 gives 7 % 5 = 2 and key 121.
            switch (index % 5) {
            case 0: {
                key = 44;
                break;
            }
            case 1: {
                key = 27;
                break;
            }
            case 2: {
                key = 121;
                break;
            }
            case 3: {
                key = 110;
                break;
            }
            default: {
                key = 120;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    /**
     * accept calls handle with this message and its connection.
     */
    public static interface Handler extends Message.HandlerBase {

        void handle(StoreDomainMessage storeDomainMessage, ManagementConnection connection);

    }

}
