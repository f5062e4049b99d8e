/*
 * Shows TaggedProperties list entries as plain text. The entry with an empty tag shows a fixed
 * name decoded at class load; any other entry shows its display name, or its tag when the display
 * name is empty. Values of other types keep the default rendering.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.TaggedProperties;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LanguageCellRenderer extends DefaultListCellRenderer {
    
    /**
     * Label for the entry whose tag is empty, computed once by decode(prepare(...)).
     */
    private static final String defaultLocaleName = decode(prepare(""));

    private final String defaultLocale;

    public LanguageCellRenderer() {
        this.defaultLocale = defaultLocaleName;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Calling super first applies the selection colours and the focus border; the text and
        // icon are then overwritten on the same component.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if(value instanceof TaggedProperties) {
            TaggedProperties descriptor = (TaggedProperties) value;
            setText(getName(descriptor));
            setIcon(null);
        }

        return component;
    }

    private String getName(TaggedProperties value) {
        // With tag "de" and display name "Deutsch" the cell shows "Deutsch"; with an empty display
        // name it shows "de"; with an empty tag it shows defaultLocale whatever the display name
        // is.
        return isDefault(value)
                ? defaultLocale
                : value.getDisplayName().length() != 0 ? value.getDisplayName() : value.getTag();
    }

    private boolean isDefault(TaggedProperties value) {
        // Comparing from the literal side means a null tag counts as not default instead of
        // throwing.
        return "".equals(value.getTag());
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    /**
     * XORs each character with one of five masks chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 5;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
