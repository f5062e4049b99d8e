/*
 * Request naming the domain whose contacts are wanted; accept hands it to the Handler's handle
 * method together with the connection it arrived on.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Asks for the address book contacts of a domain; answered by a ContactsMessage.
 */
public class GetContactsMessage implements Message<GetContactsMessage.Handler> {
    private String domainName;

    public GetContactsMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Leaves domainName null until setDomainName is called; the other constructor and the setter
     * both reject null.
     */
    public GetContactsMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The Message type parameter fixes which Handler type may receive this message.
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        return "GetContactsMessage{domainName='" + domainName + "'}";
    }

    public interface Handler extends HandlerBase {
        void handle(GetContactsMessage message, ManagementConnection connection);
    }
}
