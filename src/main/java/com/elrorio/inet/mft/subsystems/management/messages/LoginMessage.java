/*
 * Carries a username and password pair as a management message and routes it to a typed handler
 * through accept. The full constructor and the setters reject null for both fields, and both are
 * null after the no-argument constructor until set. toString includes the username but not the
 * password.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class LoginMessage implements Message<LoginMessage.Handler> {

    private String username;
    private String password;
    /**
     * TEXTS[0] comes before the username and TEXTS[1] after its closing quote; no value is printed
     * after TEXTS[1].
     */
    private static final String[] TEXTS = {decode(toChars("")),
            decode(toChars(""))};

    public LoginMessage(String username, String password) {
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    public LoginMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    @Override
    public String toString() {
        // password is never read here, so it does not appear in the output.
        return TEXTS[0] + username + '\'' +
                TEXTS[1] +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // Index modulo 5 selects the key; positions 1 and 2 both use 92, so index 6 and index 7
        // share one.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(LoginMessage message, ManagementConnection connection);

    }
}
