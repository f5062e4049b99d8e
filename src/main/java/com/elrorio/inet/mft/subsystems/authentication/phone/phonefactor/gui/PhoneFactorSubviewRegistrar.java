/*
 * Hooks the PhoneFactor panel into phone-authentication requests. The constructor logs an info
 * message and binds this handler to PhoneAuthenticationRequest on the given context. After that,
 * each request gets a new PhoneFactorPanel with its own controller added as a subview. The logger
 * name and message come from a two-entry table built when the class loads, using XOR helpers that
 * work like the panel's but use their own keys.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.RecordEventHandler;
import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneFactorSubviewRegistrar implements RecordEventHandler {
    private static final String[] STRINGS = {decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};

    public PhoneFactorSubviewRegistrar(EventContext context) {
        Logger.getLogger(STRINGS[0]).log(Level.INFO, STRINGS[1]);
        // Binding happens in the constructor, so creating the registrar is enough to start
        // receiving requests.
        context.bind(PhoneAuthenticationRequest.class, this);

    }

    @Override
    public void handleEvent(PhoneAuthenticationRequest event) {
        // A new panel and controller for each request, so requests never share form state.
        event.addSubview(new PhoneFactorPanel(new PhoneFactorSubviewController()));

    }

    private static char[] toXorChars(String s) {
        // Only an array with fewer than two chars gets its first char XORed with this class's
        // mask.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Reverses the character masking applied to the string table.
    private static String decodeStrings(char[] chars) {
        // Same scheme as the panel's helper but with this class's own five-key cycle. The array is
        // changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
