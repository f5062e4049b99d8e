/*
 * Carries one ServiceDescriptor to a management Handler; accept calls handle with this message and
 * the ManagementConnection. The one-argument constructor and setDescriptor run Assert.notNull on
 * the descriptor. The no-argument constructor leaves the descriptor null until it is set.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestDatastoreServiceMessage implements Message<TestDatastoreServiceMessage.Handler> {

    private ServiceDescriptor descriptor;
    /**
     * One decoded piece, computed at class load, that forms the whole text before the descriptor
     * in toString.
     */
    private static final String prefix = decode(toChars(""));

    public TestDatastoreServiceMessage(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public TestDatastoreServiceMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String toString() {
        return prefix + descriptor + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key shorter than two characters has its first character XORed with 33, the same key
        // decode applies at positions 4, 9 and so on.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 33);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 33;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        // intern makes equal decoded texts share one pooled String instance.
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(TestDatastoreServiceMessage testDSMsg, ManagementConnection conn);
    }
}
