/*
 * Asks the receiver to close one connection of a named domain, identified by local and remote
 * address and port. accept dispatches the message with its connection to the Handler. The full
 * constructor checks the domain and both addresses with Assert.notNull, but only setDomainName
 * checks its argument; the address setters accept null and no port is range-checked. toString
 * writes the fields in declaration order while reading the label array out of index order.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class CloseDomainConnectionMessage  implements Message<CloseDomainConnectionMessage.Handler> {
    private String domainName;
    private String localAddress;
    private int localPort;
    private String remoteAddress;
    private int remotePort;
    /**
     * Five labels used by toString in the order 1, 2, 0, 4, 3, so each index is tied to a field: 1
     * domain, 2 local address, 0 local port, 4 remote address, 3 remote port.
     */
    private static final String[] labels = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public CloseDomainConnectionMessage(String domainName, String localAddress, int localPort, String remoteAddress, int remotePort) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        // Ports are stored as given; negative values or values above 65535 are not rejected here.
        this.localPort = localPort;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    public CloseDomainConnectionMessage() {
    }

    /**
     * Routes to the CloseDomainConnectionMessage overload, passing the management connection that
     * delivered the request.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getLocalAddress()
    {
        return localAddress;
    }

    /**
     * Unlike the constructor, this setter performs no null check, so localAddress can become null
     * here.
     */
    public void setLocalAddress(String localAddress)
    {
        this.localAddress = localAddress;
    }

    public int getLocalPort()
    {
        return localPort;
    }

    public void setLocalPort(int localPort)
    {
        this.localPort = localPort;
    }

    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    /**
     * Also unchecked, so remoteAddress can be null after this call even though the constructor
     * forbids it.
     */
    public void setRemoteAddress(String remoteAddress)
    {
        this.remoteAddress = remoteAddress;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public void setRemotePort(int remotePort)
    {
        this.remotePort = remotePort;
    }

    /**
     * The three string fields are each followed by a closing quote and the two ports are appended
     * as numbers; swapping label indexes would attach the wrong label to a field.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(labels[1]);
        builder.append(domainName);
        builder.append('\'');
        builder.append(labels[2]);
        builder.append(localAddress);
        builder.append('\'');
        // labels[0] precedes the local port, so it is read here although it is declared first.
        builder.append(labels[0]);
        builder.append(localPort);
        builder.append(labels[4]);
        builder.append(remoteAddress);
        builder.append('\'');
        builder.append(labels[3]);
        builder.append(remotePort);
        builder.append('}');
        return builder.toString();
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ '*');
        return chars;
    }
    
    /**
     * XORs each character with the key at i % 5, so five consecutive indexes use all five keys
     * once, then the result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? 'V' : i % 5 == 1 ? '3' : i % 5 == 2 ? 'C' : i % 5 == 3 ? '\'' : '*');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(CloseDomainConnectionMessage message, ManagementConnection connection);
    }
}
