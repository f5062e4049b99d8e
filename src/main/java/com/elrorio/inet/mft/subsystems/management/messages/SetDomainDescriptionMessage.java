/*
 * Sets the description text of one named domain through a management message. Domain name and
 * description are each checked with Assert.notNull and stored as plain strings. accept forwards
 * the message and its connection to SetDomainDescriptionMessage.Handler, which reads both values
 * back through the getters.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDomainDescriptionMessage implements Message<SetDomainDescriptionMessage.Handler> {

    private String domainName;
    private String description;

    public SetDomainDescriptionMessage(String domainName, String description) {

        Assert.notNull(domainName); this.domainName = domainName;
        Assert.notNull(description); this.description = description;
    }

    /**
     * Both fields start null here, and each setter checks only its own argument, so a message
     * filled field by field can still reach accept with one value missing.
     */
    public SetDomainDescriptionMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public String getDomainName() { return domainName; }

    public void setDomainName(String domainName) {

        Assert.notNull(domainName); this.domainName = domainName;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) {

        Assert.notNull(description); this.description = description;
    }

    @Override
    public String toString() {

        // A quote follows both the domain name and the description. For the name docs and the
        // description files, the pieces run: part 0, docs, a quote, part 1, files, a quote and a
        // brace.
        return toStringParts[0] + domainName + '\''
                + toStringParts[1] + description + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetDomainDescriptionMessage message, ManagementConnection connection);
    }

    private static final String[] toStringParts = {

        decodeToString(toXorBuffer("")),
            decodeToString(toXorBuffer(""))};

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 46);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 84); break; case 1: buffer[i] = (char)(buffer[i] ^ 8); break; case 2: buffer[i] = (char)(buffer[i] ^ 76); break; case 3: buffer[i] = (char)(buffer[i] ^ 109); break; default: buffer[i] = (char)(buffer[i] ^ 46); }} return new String(buffer).intern();}
}
