/*
 * Request message holding one domain name, routed by double dispatch: accept passes this object
 * and the connection to Handler.handle, whose parameter is typed for this message. Both the
 * one-argument constructor and setDomainName run Assert.notNull before storing the name.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetDlpRulesMessage implements Message<GetDlpRulesMessage.Handler> {
    private String domainName;
    /**
     * Computed once at class initialization; prepare yields a char array that decode then rewrites
     * in place.
     */
    private static final String TEXT = decode(prepare(""));

    public GetDlpRulesMessage(String domainName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    /**
     * Leaves domainName null until setDomainName is called; toString then appends the text null in
     * its place.
     */
    public GetDlpRulesMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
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
        // The quote and brace are appended as single chars after a String, so concatenation keeps
        // them as characters rather than adding their numeric values.
        return TEXT + domainName + '\'' + '}';
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Picks the XOR key from a five-entry cycle by position, so index 7 gives 7 % 5 = 2
            // and key 123.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(GetDlpRulesMessage message, ManagementConnection connection);
    }
}
