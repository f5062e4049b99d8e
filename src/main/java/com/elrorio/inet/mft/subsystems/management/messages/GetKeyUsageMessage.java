/*
 * Request message carrying one key alias, dispatched via accept to Handler.handle with the
 * connection. The alias is set by the constructor or setAlias, both running Assert.notNull before
 * storing; the no-argument constructor leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetKeyUsageMessage implements Message<GetKeyUsageMessage.Handler> {

    private String alias;
    /**
     * Prefix for toString, computed once at class initialization.
     */
    private static final String TEXT = decode(prepare(""));

    public GetKeyUsageMessage(String alias) {
        Assert.notNull(alias);

        this.alias = alias;
    }

    /**
     * Leaves alias null until setAlias is called; toString then shows null.
     */
    public GetKeyUsageMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        Assert.notNull(alias);

        this.alias = alias;
    }

    @Override
    public String toString() {
        // With alias mykey this gives the prefix, then mykey, a quote and a closing brace.
        return TEXT + alias + '\'' + '}';
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            // 0x4c is 76, the key decode uses at i % 5 == 4.
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Five keys rotate by index; index 6 wraps to remainder 1 and key 116.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends HandlerBase {
        void handle(GetKeyUsageMessage message, ManagementConnection connection);
    }
}
