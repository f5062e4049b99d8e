/*
 * Requests the access rules of one domain by carrying its name as a management message. The name
 * comes from the checking constructor or from setDomainName on an instance made empty. accept
 * routes the message and a connection to Handler.handle. toString prints a prefix decoded once at
 * class load, the name, a single quote and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetAccessRulesMessage implements Message<GetAccessRulesMessage.Handler> {

    /**
     * Decoded once during class initialization with this class's key.
     */
    static private final String prefix = decode(toCharBuffer(""));


    /**
     * Stays null only between the no-argument constructor and the first setDomainName call.
     */
    private String domainName;

    public GetAccessRulesMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public GetAccessRulesMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the GetAccessRulesMessage overload of handle.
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
        // The domain name is followed by a single quote; an unset name prints as null.
        return prefix +
                domainName +
                '\'' +
                '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x19 here and 0x0a in decode at index 0.
            res[0] ^= ((char) 0x19);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 9 gives 9 % 5 = 4, which takes the default mask 0x19.
            switch (i % 5) {
                case 0:
                    mask = 0x0a;
                    break;
                case 1:
                    mask = 0x06;
                    break;
                case 2:
                    mask = 0x01;
                    break;
                case 3:
                    mask = 0x05;
                    break;
                default:
                    mask = 0x19;
            }
            text[i] ^= mask;
        }
        // Interning returns one shared instance for equal results.
        return new String(text).intern();
    }

    /**
     * accept passes the message and its connection to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(GetAccessRulesMessage message, ManagementConnection connection);
    }
}
