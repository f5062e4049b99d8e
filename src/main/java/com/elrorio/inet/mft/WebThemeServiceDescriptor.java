/*
 * Service descriptor wrapping a non-null array of web themes; the no-arg constructor starts with
 * an empty array. toString puts one label, decoded when the class loads, in front of the rendered
 * theme list.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class WebThemeServiceDescriptor implements ServiceDescriptor {

    private WebTheme[] themes;

    public WebThemeServiceDescriptor(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    public WebThemeServiceDescriptor() {
        this(new WebTheme[0]);
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by this
     * descriptor.
     */
    public WebTheme[] getThemes() {
        return themes;
    }

    public void setThemes(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    /**
     * Produces the label, then the ArrayTools rendering of the themes, then a closing brace.
     */
    public String toString() {
        return text +
                ArrayTools.toString(themes) +
                '}';
    }

    private static final String text = decodeString(decodeToChars(""));

    /**
     * Input shorter than two characters has its first character XORed with an extra constant
     * before decoding; longer input passes through as a char array.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x1a;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // Each character is XORed with the key for its position modulo 5, so position 11 gives 11
        // % 5 = 1 and uses the case-1 key; the decoded text is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 42; break;
                case 1: key = 94; break;
                case 2: key = 85; break;
                case 3: key = 10; break;
                default: key = 26; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
