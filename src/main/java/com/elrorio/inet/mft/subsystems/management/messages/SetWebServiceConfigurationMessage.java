/*
 * Sends a web service setup, held as one WebServiceDescriptor, to the handler registered for this
 * message type. Callers either pass a ready descriptor or give its three parts, which a
 * convenience constructor wraps into a new descriptor. accept passes the message and its
 * connection to Handler.handle. toString prints a static label followed by the descriptor.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

public class SetWebServiceConfigurationMessage implements Message<SetWebServiceConfigurationMessage.Handler> {

    /**
     * The only state the message holds; the configuration, roots and key store travel inside it
     * rather than as separate fields.
     */
    private WebServiceDescriptor descriptor;

    public SetWebServiceConfigurationMessage(WebConfiguration configuration, TaggedProperties[] roots, byte[] keyStore) {
        // Delegates to the descriptor constructor. The Assert there sees the newly built object,
        // which is never null, so this class does not itself check the three parts.
        this(new WebServiceDescriptor(configuration, roots, keyStore));
    }

    public SetWebServiceConfigurationMessage(WebServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Leaves descriptor null until setDescriptor is called.
     */
    public SetWebServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public WebServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(WebServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // The descriptor is rendered through its own toString inside the concatenation.
        return toStringText + descriptor + '}';
    }

    private static final String toStringText = unscramble(toScrambledChars(""));

    public static interface Handler extends HandlerBase {

        public void handle(SetWebServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            buf[0] = (char) (buf[0] ^ 78);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // Keys repeat every five characters: index 0 uses 78 and index 4 also uses 78, while
            // indexes 1 to 3 use 101, 63 and 107. The nested expression reduces to one XOR with
            // that key.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 78 : 107 : 63 : 101 : 78) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 78 : 107 : 63 : 101 : 78) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 78 : 107 : 63 : 101 : 78) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
