/*
 * Asks for a service to be added to a named domain, carrying the domain name and a service
 * descriptor. accept dispatches the message with its connection to the Handler. The constructor
 * checks only domainName with Assert.notNull, so a message built that way may hold a null
 * descriptor, whereas setDescriptor checks its argument. The no-argument constructor leaves both
 * fields null until their setters run.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class AddServiceMessage  implements Message<AddServiceMessage.Handler> {
    private String domainName;
    private ServiceDescriptor descriptor;    
    /**
     * Two labels, the first placed before the domain name and the second before the descriptor in
     * toString.
     */
    private static final String[] labels = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    public AddServiceMessage(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    public AddServiceMessage() {
    }

    /**
     * Double dispatch to the AddServiceMessage overload, passing along the originating connection.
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

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String toString()
    {
        // The domain name is wrapped by the first label and a closing quote, then the descriptor
        // follows the second label; a null descriptor renders as null.
        return labels[0] + domainName + '\'' + labels[1] + descriptor + '}';
    }
    
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] = (char)(chars[0] ^ 'X');
        return chars;
    }
    
    /**
     * Each character is XORed in place with one of five keys selected by i % 5, and the joined
     * result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            char char_ = chars[i];
            char_ ^= (char)(i % 5 == 0 ? '3' : i % 5 == 1 ? '\026' : i % 5 == 2 ? '\003' : i % 5 == 3 ? ']' : 'X');
            chars[i] = char_;
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(AddServiceMessage message, ManagementConnection connection);
    }
}
