/*
 * Immutable value pairing a display name with a theme and a locale. The theme and locale must be
 * non-null, while the name may be null. toString joins the three values with constant separators.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.ThemeInfo;

import java.util.Locale;

public class ThemeSetting {

    private static final String[] decodedStrings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public final String name;
    public final ThemeInfo theme;
    public final Locale locale;

    public ThemeSetting(String name, ThemeInfo theme, Locale locale) {
        this.name = name;
        Assert.notNull(theme);
        this.theme = theme;
        Assert.notNull(locale);
        this.locale = locale;
    }

    @Override
    public String toString() {
        // Builds the text in this order: constant 1, name, a quote, constant 2, theme, constant 0,
        // locale, and a closing brace. A null name prints as "null".
        return decodedStrings[1]+name+'\''+decodedStrings[2]+theme+decodedStrings[0]+locale+'}';
    }

    /**
     * Returns the characters of the constant; a one-character input also has its first character
     * XORed with a fixed value.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int s = 0; s < chars.length; s++) {
            int key;
            switch (s % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[s] = (char) (chars[s] ^ key);
        }
        return new String(chars).intern();
    }

}
