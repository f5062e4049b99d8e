/*
 * Request message naming one domain; accept dispatches it to Handler.handle with the connection.
 * The name arrives through the constructor or setDomainName, each calling Assert.notNull first,
 * while the no-argument constructor leaves it null until a later setter call.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetGroupsMessage implements Message<GetGroupsMessage.Handler> {
    private String domainName;
    /**
     * Static and decoded once, before any instance exists.
     */
    private static final String TEXT = decode(prepare(""));

    public GetGroupsMessage(String domainName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public GetGroupsMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // The handler receives the concrete message type, so it needs no cast.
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
        // A domain named eng gives the prefix, then eng, then a quote and a closing brace; a
        // never-set name gives null in its place.
        return TEXT + domainName + '\'' + '}';
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            // 0x27 is 39, equal to the key used at i % 5 == 4.
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 0 and index 3 both use key 73, so the five keys need not be distinct.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(GetGroupsMessage message, ManagementConnection connection);
    }
}
