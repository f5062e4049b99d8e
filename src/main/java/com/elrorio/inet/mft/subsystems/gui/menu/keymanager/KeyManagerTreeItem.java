/*
 * Adapts KeyManagerPanel3 to a ComponentTree.Item node. Its name is a fixed decoded string, its
 * displayed text is looked up in the panel's resources on each call, and it uses the panel's
 * static icon in both collapsed and expanded state. The node's component is an empty JPanel
 * created for each item.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.gui.containers.ComponentTree;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

class KeyManagerTreeItem implements ComponentTree.Item {

    private final KeyManagerPanel3 kmP;
    private final JPanel panel;

    private static final String[] strings = new String[2];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    private KeyManagerTreeItem(KeyManagerPanel3 kmP) {
        this.kmP = kmP;
        panel = new JPanel();
    }

    /**
     * The access argument is not stored; this constructor only routes through the private one.
     */
    KeyManagerTreeItem(KeyManagerPanel3 kmP, KeyManagerTreeAccess access) {
        this(kmP);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getText() {
        // Looked up on every call rather than cached, so it reflects whatever the panel's
        // resources return at that moment.
        return kmP.resources.getString(strings[0]);
    }

    @Override
    public Icon getIcon() {
        return KeyManagerPanel3.icon;
    }

    @Override
    public Icon getExpandedIcon() {
        return KeyManagerPanel3.icon;
    }

    @Override
    public JComponent asJComponent() {
        return panel;
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single character gets 57 here and 42 in the pass below, a net mask of 57 ^ 42 =
            // 19.
            chars[0] = (char)(chars[0] ^ (char)57);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ (char)
                    switch (i % 5) {
                        case 0 -> 42;
                        case 1 -> 115;
                        case 2 -> 64;
                        case 3 -> 66;
                        default -> 57;
                    });
        }
        return (new String(chars)).intern();
    }
}
