/*
 * A bold JLabel whose font is its current font enlarged by a fixed number of points given at
 * construction. The size is checked to be non-negative with Assert.greaterOrEqual before use.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

    private final int size;

    private static final String sizeMessage = xorToString(xorChars(""));

    public HeaderLabel(int size) {
        Assert.greaterOrEqual(size, 0L, sizeMessage);
        this.size = size;
        updateFont();
    }

    public HeaderLabel(int size, String text) {
        this(size);
        setText(text);
    }

    /**
     * Adds size to the current font size, so 12-point text with size 4 becomes 16-point bold. It
     * runs only from the constructor.
     */
    private void updateFont() {
        Font font = getFont();
        setFont(new Font(font.getName(), Font.BOLD, font.getSize() + size));
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= (char) 106;
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, and the result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 2 ? 54 : ((i % 5) == 1 ? 21 : ((i % 5) == 0 ? 107 : ((i % 5) == 3 ? 61 : 106)))));
        }
        return new String(chars).intern();
    }

}
