/*
 * Supplies one fixed node for a ComponentTree: a constant name from the string table, display text
 * looked up through the owning KeyManagerPanel3's resources, and that panel's shared static icon
 * for both collapsed and expanded states. The component it offers is an empty JPanel created with
 * the item.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.gui.containers.ComponentTree;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

class KeyManagerTreeItem2 implements ComponentTree.Item {

    private final JPanel panel;
    final KeyManagerPanel3 owner;

    private KeyManagerTreeItem2(KeyManagerPanel3 owner) {
        panel = new JPanel();
        this.owner = owner;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getText() {
        // Looked up on each call, so the text follows whatever the owner's resources return for
        // entry 0.
        return owner.resources.getString(encodedStrings[0]);
    }

    public Icon getIcon() {
        return KeyManagerPanel3.icon;
    }

    public Icon getExpandedIcon() {
        return KeyManagerPanel3.icon;
    }

    public JComponent asJComponent() {
        return panel;
    }

    /**
     * The listener argument is not stored; only the owner is kept.
     */
    KeyManagerTreeItem2(KeyManagerPanel3 owner, KeyTreeSelectionListener listener) {
        this(owner);
    }
    
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x6B);
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by index modulo 5: 95, 101, 120, 79, then
     * 107; index 3 gives key 79. Inputs shorter than two characters are first XORed with 0x6B in
     * toXorBuffer.
     */
    private static String decodeString(char[] buffer) {
        int len = buffer.length;
        char[] chars = buffer;
        for (int i = 0; len > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 95;
                    break;
                }
                case 1: {
                    key = 101;
                    break;
                }
                case 2: {
                    key = 120;
                    break;
                }
                case 3: {
                    key = 79;
                    break;
                }
                default: {
                    key = 107;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Entry 0 is the resource key used by getText and entry 1 is the name returned by getName.
     */
    private static final String[] encodedStrings = {
        decodeString(toXorBuffer("")),  // 0
        decodeString(toXorBuffer("")),  // 1
    };
}
