/*
 * A JLabel that shows a parameter and its value by joining fixed pieces from a three-entry table:
 * the second entry, the parameter, the third entry, the value, and then the first entry.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

public class ContentLabel extends JLabel {

    private static final String[] markupParts = new String[] {
            xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};

    public ContentLabel() {
        super();
    }

    public ContentLabel(String param, String value) {
        setText(param, value);
    }

    /**
     * Each call replaces the whole text, and both parts are checked with Assert.notNull first. The
     * no-argument constructor leaves the label blank until this is called.
     */
    public void setText(String param, String value) {
        Assert.notNull(param);
        Assert.notNull(value);
        super.setText(markupParts[1] + param + markupParts[2] + value + markupParts[0]);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= (char) 74;
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, and the result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 2 ? 5 : ((i % 5) == 1 ? 70 : ((i % 5) == 0 ? 46 : ((i % 5) == 3 ? 82 : 74)))));
        }
        return new String(chars).intern();
    }

}
