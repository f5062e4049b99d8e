/*
 * Holds the login, password, client IP and domain of an authentication attempt. The fields are
 * final and set only in the constructor. toString describes the login, client IP and domain and
 * leaves the password out.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

@SuppressObfuscation
public class Credentials {

    private final String login;
    private final String password;
    private final String clientIp;
    private final String domain;

    /**
     * Five-entry key that xorDecode applies in a cycle to build the label strings used by
     * toString.
     */
    private static final int[] xorMask = new int[] {'\r','\003','\037','0','m'};

    private static final String[] strings;
    static {

        String[] string=new String[4];
        
        string[0] = xorDecode(toXorChars(""));
        string[1] = xorDecode(toXorChars(""));
        string[2] = xorDecode(toXorChars(""));
        string[3] = xorDecode(toXorChars(""));
        
        strings=string;
    }

    /**
     * No argument is checked, so any of the four may be null and is stored as given.
     */
    public Credentials(String login, String password, String clientIp, String domain) {
        this.login = login;
        this.password = password;
        this.clientIp = clientIp;
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // When AuthenticationException.counter is nonzero, every toString call flips the shared
        // AbstractEvent.flag as a side effect, so calling it is not free of state changes.
        int counter = AuthenticationException.counter;
        String s = strings[1] + login + '\'' +
                strings[2] + strings[3] + clientIp + '\'' +
                strings[0] + domain + '\'' +
                '}';
        if (counter != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return s;
    }
    
    
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x6d;
        return chars;
    }
    
    private static String xorDecode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char)(chars[i] ^ xorMask[i % 5]);
        
        return new String(chars).intern();
    }
}
