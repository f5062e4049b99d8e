/*
 * Carries the domain name and web theme name of a management request to delete a web theme. accept
 * routes the message and its connection to Handler.handle, giving the handler a method typed for
 * this message. The names are null-checked in the two-argument constructor and in each setter,
 * while the no-argument constructor leaves them null. toString frames the names with two texts
 * decoded once at class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteWebThemeMessage implements Message<DeleteWebThemeMessage.Handler> {
    private String domainName;
    private String themeName;
    /**
     * Produced at class initialisation by toKeyChars and decodeLiterals; toString uses index 1
     * before the domain name and index 0 before the theme name, opposite to their array order.
     */
    private static final String literals[] = {decodeLiterals(toKeyChars("")),
            decodeLiterals(toKeyChars(""))};

    public DeleteWebThemeMessage(final String domainName,
            final String themeName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(themeName);
        this.themeName = themeName;
    }

    /**
     * Both fields remain null until the setters are called.
     */
    public DeleteWebThemeMessage() {
    }

    public void accept(final DeleteWebThemeMessage.Handler handler,
            final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(final String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(final String themeName) {
        Assert.notNull(themeName);
        this.themeName = themeName;
    }

    @Override
    public String toString() {
        return literals[1] + domainName + '\'' + literals[0] + themeName + '\'' + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x51);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiterals(char chars[])
    {
        // The array from toKeyChars is modified in place, since buffer is that array. Key choice
        // repeats every five characters: index 5 gives k = 0, index 6 gives k = 1. The interned
        // result is shared by equal texts.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? 'Q' : '\021' : 'B' : '*' : 'j'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Called from accept with the message and connection; implementations need no type test.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteWebThemeMessage deletewebthememessage, ManagementConnection managementConnection);
    }
}
