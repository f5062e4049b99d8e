/*
 * Carries a ServiceDescriptor together with a login, password and ip to a management Handler;
 * accept calls handle with this message and the ManagementConnection. Every field is a reference
 * that the four-argument constructor and its setter pass through Assert.notNull. The no-argument
 * constructor leaves all four null until they are set.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestAuthenticationServiceMessage implements Message<TestAuthenticationServiceMessage.Handler> {

    private ServiceDescriptor descriptor;
    private String login;
    private String password;
    /**
     * Kept as a String rather than a parsed address; nothing in this class checks its format.
     */
    private String ip;
    /**
     * Four decoded pieces; toString uses index 2 first, then indices 1, 0 and 3.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public TestAuthenticationServiceMessage(ServiceDescriptor descriptor, String login, String password, String ip) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(ip);
        this.ip = ip;
    }

    public TestAuthenticationServiceMessage() {
    }

    public void accept(Handler handler, ManagementConnection conn) {
        handler.handle(this, conn);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        Assert.notNull(ip);
        this.ip = ip;
    }

    public String toString() {
        // Login and ip are wrapped in single quotes. The password field never appears, because
        // strings[0] is followed directly by strings[3] and the ip.
        return strings[2] + descriptor + strings[1] + login + '\'' + strings[0] + strings[3] + ip + '\'' + '}';
    }

    private static char[] toChars(String key) {
        char[] chars = key.toCharArray();
        // A key shorter than two characters has its first character XORed with 108 before decode.
        if(chars.length < 2)
            chars[0] = (char)(chars[0] ^ 108);
        return chars;
    }

    private static String decode(char[] encrypted) {
        char[] temp = encrypted;
        for(int index = 0, size = temp.length; index < size; index++) {
            int key;
            // The key is selected by position modulo five, so position 9 gives 9 % 5 = 4, which
            // falls to the default branch and key 108.
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 108;
            }
            temp[index] = (char) (temp[index] ^ key);
        }
        return new String(temp).intern();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(TestAuthenticationServiceMessage testASMsg, ManagementConnection conn);
    }
}
