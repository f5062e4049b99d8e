/*
 * Carries one email service descriptor as a management message and hands it to a Handler. The
 * descriptor can come in ready-made, or it can be built here from a configuration and a Properties
 * set, or it can be set later on an empty instance. accept routes the message and a connection to
 * Handler.handle. toString prints a fixed prefix, the descriptor's own string form and a closing
 * brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Properties;

public class EmailServiceConfigurationMessage implements Message<EmailServiceConfigurationMessage.Handler> {

    /**
     * Computed once, at class initialization, through toCharBuffer and decode, with this class's
     * own key.
     */
    static private final String prefix = decode(toCharBuffer(""));

    private EmailServiceDescriptor descriptor;

    public EmailServiceConfigurationMessage(EmailServiceConfiguration configuration,
                                            Properties properties) {
        // Wraps both arguments in a new EmailServiceDescriptor and delegates to the
        // single-argument constructor. The null check there applies to the new descriptor, not to
        // the configuration or properties passed in.
        this(new EmailServiceDescriptor(configuration, properties));
    }

    public EmailServiceConfigurationMessage(EmailServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Leaves descriptor null until setDescriptor is called; toString then prints the text null in
     * its place.
     */
    public EmailServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the Handler overload for this type along with the given
        // connection.
        handler.handle(this, connection);
    }

    public EmailServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(EmailServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return prefix + descriptor + '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text is XORed with 0x53 here, then with 0x69 by decode at index 0.
            res[0] ^= ((char) 0x53);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // The mask depends only on the index modulo 5: for example, index 6 gives 1, so 0x35.
            switch (i % 5) {
                case 0:
                    mask = 0x69;
                    break;
                case 1:
                    mask = 0x35;
                    break;
                case 2:
                    mask = 0x7a;
                    break;
                case 3:
                    mask = 0x1b;
                    break;
                default:
                    mask = 0x53;
            }
            text[i] ^= mask;
        }
        // Interning makes equal results the same String instance.
        return new String(text).intern();
    }

    /**
     * Implementers receive the message with the connection that was passed to accept.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(EmailServiceConfigurationMessage message, ManagementConnection connection);
    }
}
