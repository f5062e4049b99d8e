/*
 * Defines the menu entry that starts new-domain creation by passing two constant strings, the
 * caller's keystroke and the action handler to MenuEntry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class NewDomainMenuEntry extends MenuEntry {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public NewDomainMenuEntry(KeyStroke keyStroke, MenuActionHandler actionHandler) {
        // The second table entry is passed to the superclass before the first.
        super(strings[1], strings[0], keyStroke, actionHandler);
    }

    private static char[] toChars(String encodedValue) {
        char[] chars = encodedValue.toCharArray();
        // A value of fewer than two characters has its first char XORed once more with 29.
        if (chars.length < 2) chars[0] ^= 29;
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] chars) {
        char[] result = chars;
        final char[] chars1 = result;
        for (int i = 0, chars1Length = chars1.length; i < chars1Length; i++) {
            char c = chars1[i];
            // The position modulo five chooses one of five keys, so position 10 wraps back to the
            // first key.
            result[i] = (char) (c ^ switch (i % 5) {
                case 0:
                    yield 91;
                case 1:
                    yield 110;
                case 2:
                    yield 28;
                case 3:
                    yield 105;
                default:
                    yield 29;
            });
        }
        return String.valueOf(result).intern();
    }
}
