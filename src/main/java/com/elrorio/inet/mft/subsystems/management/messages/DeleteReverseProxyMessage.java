/*
 * Carries the domain name and reverse proxy name of a management request to delete a reverse
 * proxy. accept hands the message and the connection back to Handler.handle, so the caller reaches
 * the handler method for this exact message type. Both names must be non-null when set through the
 * constructor or setters, while the no-argument constructor leaves them null. toString wraps the
 * names in two texts that are decoded once, when the class initialises.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteReverseProxyMessage
    implements Message<DeleteReverseProxyMessage.Handler>
{

    private String domainName;
    private String proxyName;

    /**
     * Each entry is produced by toKeyChars followed by decodeLiterals during class initialisation;
     * index 0 precedes the domain name in toString and index 1 precedes the proxy name.
     */
    private static final String literals[] = {decodeLiterals(toKeyChars("")),
            decodeLiterals(toKeyChars(""))};

    public DeleteReverseProxyMessage(final String domainName, final String proxyName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(proxyName);
        this.proxyName = proxyName;
    }

    /**
     * Both fields stay null here until setDomainName and setProxyName are called.
     */
    public DeleteReverseProxyMessage() {
    }

    public void accept(final DeleteReverseProxyMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getProxyName() {
        return proxyName;
    }

    public void setProxyName(final java.lang.String proxyName) {
        Assert.notNull(proxyName);
        this.proxyName = proxyName;
    }

    @Override
    public String toString() {
        return literals[0] + domainName + '\'' + literals[1] + proxyName + '\'' + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x1f);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiterals(char chars[])
    {
        // The array from toKeyChars is overwritten in place, since buffer aliases it. The key
        // cycles with period five: index 6 gives k = 1, index 10 gives k = 0 again. Interning
        // makes equal results share one String instance.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? '\037' /* 31 */ : '\035' /* 29 */ : 'P' : 'h' : '\020' /* 16 */));
        }
        return (new String(buffer)).intern();
    }

    /**
     * The message calls this from accept, so an implementation only needs one method per message
     * type.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteReverseProxyMessage deletereverseproxymessage, ManagementConnection managementConnection);
    }

}
