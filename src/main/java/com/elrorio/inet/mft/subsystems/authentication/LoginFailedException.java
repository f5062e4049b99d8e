/*
 * Authentication failure whose message is built by String.format from a static format, filled with
 * the native message and then the account description.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.event.AbstractEvent;

public class LoginFailedException extends AuthenticationException {
    
    private static final int[] xorMask = new int[] {'\b','\017','v','\\','\031'};

    private static final String format;
    
    static {
        format = xorDecode(toXorChars(""));
    }

    public LoginFailedException(String nativeMessage, String accountDesc) {
        super(String.format(format, nativeMessage, accountDesc));
        // Each construction while AbstractEvent.flag is set raises the shared
        // AuthenticationException.counter, which Credentials.toString and other counter checks
        // read.
        if (AbstractEvent.flag) {
            AuthenticationException.counter++;
        }
    }
    
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x19;
        return chars;
    }
    
    private static String xorDecode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char)(chars[i] ^ xorMask[i % 5]);
        
        return new String(chars).intern();
    }
}
