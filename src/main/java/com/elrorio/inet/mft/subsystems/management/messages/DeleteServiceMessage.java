/*
 * Carries the domain name and service descriptor of a management request to delete a service.
 * accept passes the message and its connection to Handler.handle, so a handler gets a method typed
 * for this message. The domain name is null-checked in both the constructor and its setter,
 * whereas the descriptor is checked only in setDescriptor. toString combines two texts decoded
 * once at class load with the domain name and the descriptor's own string form.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteServiceMessage implements Message<DeleteServiceMessage.Handler> {
    private String domainName;
    private ServiceDescriptor descriptor;
    /**
     * Decoded once during class initialisation; toString uses index 1 before the domain name and
     * index 0 before the descriptor, the reverse of the array order.
     */
    private static final String literals[] = {decodeLiterals(toKeyChars("")),
            decodeLiterals(toKeyChars(""))};

    public DeleteServiceMessage(final String domainName, final ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Stored as given, with no null check; this is the only path by which descriptor can be
        // set to null after construction.
        this.descriptor = descriptor;
    }

    /**
     * Leaves domainName and descriptor null until the setters run.
     */
    public DeleteServiceMessage() {
    }

    public void accept(final DeleteServiceMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(final ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // A null descriptor is printed as "null" by string concatenation rather than causing an
        // exception.
        return literals[1] + domainName + '\'' + literals[0] + descriptor + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0xa);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiterals(char chars[])
    {
        // Writes into the same array it received. Key index is j % 5, so index 9 gives k = 4, the
        // last key in the chain. The interned result lets equal texts share one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? '\n' : 'u' : 't' : '`' : '`'));
        }
        return (new String(buffer)).intern();
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteServiceMessage deleteservicemessage, ManagementConnection managementConnection);
    }


}
