/*
 * Sends a domain name with a WebTheme to a management Handler; accept passes this message and the
 * ManagementConnection to the handler's handle method. The two-argument constructor and both
 * setters call Assert.notNull before assigning. The no-argument constructor leaves domainName and
 * theme null until the setters supply them.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreWebThemeMessage implements Message<StoreWebThemeMessage.Handler> {

    private String domainName;
    private WebTheme theme;
    /**
     * Built at class load by decoding two keys; toString emits index 1 first and index 0 between
     * the domain name and the theme.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public StoreWebThemeMessage(String domainName, WebTheme theme) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(theme);
        this.theme = theme;
    }

    public StoreWebThemeMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public WebTheme getTheme() {
        return theme;
    }

    public void setTheme(WebTheme theme) {
        Assert.notNull(theme);
        this.theme = theme;
    }

    public String toString() {
        return strings[1] + domainName + '\'' + strings[0] + theme + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key with fewer than two characters has its first character XORed with 87 before
        // decode.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 87);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // Positions 0 and 2 share key 120, so position 7 (7 % 5 = 2) also uses 120; the array
            // returned by toChars is overwritten in place.
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 87;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(StoreWebThemeMessage stoWTMsg, ManagementConnection conn);
    }
}
