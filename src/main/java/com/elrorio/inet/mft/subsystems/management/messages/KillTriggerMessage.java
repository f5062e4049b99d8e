/*
 * Carries a domain name and a numeric id as a management message and dispatches it to a matching
 * handler via accept. The domain name is checked for null on construction and in its setter. The
 * id is a long with no range check and stays 0 after the no-argument constructor.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class KillTriggerMessage implements Message<KillTriggerMessage.Handler> {

    private String domainName;
    private long id;
    /**
     * toString uses these two labels in index order: TEXTS[0] before the domain name and TEXTS[1]
     * before the id.
     */
    private static final String[] TEXTS = {decode(toChars("")),
            decode(toChars(""))};

    public KillTriggerMessage(String domainName, long id) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.id = id;
    }

    public KillTriggerMessage() {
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Only the domain name gets a closing single quote; the id is appended as a bare decimal
        // number.
        return TEXTS[0] + domainName + '\'' +
                TEXTS[1] + id +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // Position i uses key 117, 34, 3, 25 or 82 as i modulo 5 runs from 0 to 4; for example, i
        // = 6 gives key 34.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(KillTriggerMessage message, ManagementConnection connection);

    }
}
