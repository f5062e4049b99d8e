/*
 * A JLabel that wraps its text in pieces from a five-entry markup table. When disabled, it colours
 * the text with a darkened background colour. setText builds the markup. On a real change of
 * state, setEnabled reads the displayed text back from the View stored as a client property and
 * passes it through setText again, so the colouring follows the enabled state.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.View;

public class MarkedLabel extends JLabel {

    private static final String MARK = "";
    private static final String[] markTags = new String[] {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))

    };

    public MarkedLabel() {
    }

    /**
     * fixComponentSize is applied only in this constructor, not in the no-argument one.
     */
    public MarkedLabel(String text) {
        super(text);
        UITools.fixComponentSize(this);
    }

    @Override
    public void setText(String text) {
        StringBuilder markedText = new StringBuilder(markTags[3]);
        // Enabled text goes straight after the opening piece, followed by the third entry.
        // Disabled text is preceded by a colour piece and the hex colour string.
        if (isEnabled()) {
            markedText.append(text).append(markTags[2]);
        } else {
            Color color = getBackground().darker();
            // Each channel is written with Integer.toHexString and no padding, so red 128, green
            // 64 and blue 255 give "8040ff". The colour is taken when setText runs, so a later
            // background change shows only after the text is set again.
            String colorString = "" + Integer.toHexString(color.getRed()) + Integer.toHexString(color.getGreen()) + Integer.toHexString(color.getBlue());
            markedText.append(markTags[1]).append(colorString).append("").append(text);
        }
        markedText.append("").append(markTags[4]);
        super.setText(markedText.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Comparing with the old state avoids rebuilding the text when nothing changed. setText
        // must run after super.setEnabled, because it reads isEnabled to pick the markup.
        boolean wasEnabled = isEnabled();
        super.setEnabled(enabled);
        if (wasEnabled != enabled) {
            try {
                // The client property under the first table key is cast to View, and the text of
                // its document is fed back through setText. A BadLocationException is ignored,
                // which leaves the current text in place.
                Document doc = ((View) getClientProperty(MarkedLabel.markTags[0])).getDocument();
                setText(doc.getText(0, doc.getLength()).replace("", ""));
            } catch (BadLocationException e) {
            }
        }
    }


    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= (char) 75;
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, and the result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 2 ? 108 : ((i % 5) == 1 ? 110 : ((i % 5) == 0 ? 119 : ((i % 5) == 3 ? 6 : 75)))));
        }
        return new String(chars).intern();
    }

}
