/*
 * Carries a document viewer configuration between management peers. accept calls Handler.handle
 * with this message and the connection, so the configuration reaches a handler method typed for
 * this message. The configuration is null-checked in the one-argument constructor and the setter,
 * whereas the no-argument constructor leaves it null. toString prefixes the configuration's own
 * string form with one text decoded once at class load and closes it with a brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DocumentViewerConfigurationMessage
    implements Message<DocumentViewerConfigurationMessage.Handler>
{

    private DocumentViewerConfiguration configuration;

    /**
     * Decoded once during class initialisation by toKeyChars and then decodeLiteral, then reused
     * by every toString call.
     */
    private static final String literal = decodeLiteral(toKeyChars(""));

    public DocumentViewerConfigurationMessage(
            final DocumentViewerConfiguration configuration)
    {
        Assert.notNull(configuration);
        // Stores the reference itself, so the message and the caller share one configuration
        // object.
        this.configuration = configuration;
    }

    /**
     * Leaves configuration null until setConfiguration is called; getConfiguration returns null
     * meanwhile.
     */
    public DocumentViewerConfigurationMessage() {
    }

    public void accept(final DocumentViewerConfigurationMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(final DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        return literal + configuration + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x74);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiteral(char chars[])
    {
        // Decodes in place, since buffer is the array passed in. Key index j % 5 repeats every
        // five characters, for example index 11 gives k = 1. The result is interned, so equal
        // texts share one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? 't' : 'F' : 'N' : '$' : 'Q'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Called from accept; implementations get the typed message and the connection it came on.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DocumentViewerConfigurationMessage documentviewerconfigurationmessage, ManagementConnection managementConnection);
    }
}
