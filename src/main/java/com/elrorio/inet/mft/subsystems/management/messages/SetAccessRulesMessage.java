/*
 * Asks a handler to apply a list of IP access rules to one named domain. Both the domain name and
 * the rule array are checked with Assert.notNull on the way in and kept as given. accept forwards
 * the message with its connection to SetAccessRulesMessage.Handler, which reads the values back
 * through the getters.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class SetAccessRulesMessage implements Message<SetAccessRulesMessage.Handler> {

    private String domainName;
    /**
     * The array reference is stored without copying, so changes a caller makes to it after
     * construction or setRules are seen by the handler, and getRules hands out that same array.
     */
    private IPAccessRule[] rules;

    public SetAccessRulesMessage(String domainName, IPAccessRule[] rules) {

        Assert.notNull(domainName); this.domainName = domainName;
        Assert.notNull(rules); this.rules = rules;
    }

    public SetAccessRulesMessage() {}

    @Override
    public void accept(Handler handler, ManagementConnection connection) { handler.handle(this, connection); }

    public String getDomainName() { return domainName; }

    public void setDomainName(String domainName) {

        Assert.notNull(domainName); this.domainName = domainName;
    }

    public IPAccessRule[] getRules() { return rules; }

    public void setRules(IPAccessRule[] rules) {

        Assert.notNull(rules); this.rules = rules;
    }

    @Override
    public String toString() {

        // Joins two precomputed text parts with the domain name, a quote character and the rules
        // rendered by ArrayTools.toString, ending with a brace.
        return toStringParts[0] + domainName + '\''
                + toStringParts[1] + ArrayTools.toString(rules) + '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SetAccessRulesMessage message, ManagementConnection connection);
    }

    private static final String[] toStringParts = {

        decodeToString(toXorBuffer("")),
            decodeToString(toXorBuffer(""))};

// XOR-decodes an obfuscated string constant
private static char[] toXorBuffer(String str) {char[] result = str.toCharArray(); if (result.length < 2) {result[0] = (char)(result[0] ^ 95);} return result;}

private static String decodeToString(char[] buffer) {int len = buffer.length; for(int i = 0; len > i; ++i) {switch(i % 5) { case 0: buffer[i] = (char)(buffer[i] ^ 112); break; case 1: buffer[i] = (char)(buffer[i] ^ 62); break; case 2: buffer[i] = (char)(buffer[i] ^ 103); break; case 3: buffer[i] = (char)(buffer[i] ^ 52); break; default: buffer[i] = (char)(buffer[i] ^ 95); }} return new String(buffer).intern();}
}
