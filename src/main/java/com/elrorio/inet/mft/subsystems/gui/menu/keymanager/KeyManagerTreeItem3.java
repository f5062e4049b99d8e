/*
 * Tree item belonging to a KeyManagerPanel2 that displays an empty JPanel. Its name is a fixed
 * entry from labels, its text is looked up in the owner's resources on each call, and both of its
 * icons are the shared KeyManagerPanel2.icon. Outside code creates instances through the
 * two-argument constructor, which ignores its marker argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.gui.containers.ComponentTree;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

class KeyManagerTreeItem3 implements ComponentTree.Item {

    private final JPanel panel;
    final KeyManagerPanel2 owner;
    /**
     * Index 1 holds the item name and index 0 holds the resource key for the display text; both
     * are built when the class loads.
     */
    private static final String[] labels = new String[] {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};
    @Override
    public String getName() {
        // Every instance returns the same string.
        return labels[1];
    }

    private KeyManagerTreeItem3(KeyManagerPanel2 owner) {
        this.owner = owner;
        this.panel = new JPanel();
    }

    KeyManagerTreeItem3(KeyManagerPanel2 owner, TreeItemMarker marker) {
        this(owner);
    }

    /**
     * Looked up on each call, so the text follows whatever the owner's bundle returns at that
     * moment.
     */
    @Override
    public String getText() {
        return owner.resources.getString(labels[0]);
    }

    @Override
    public Icon getIcon() {
        return KeyManagerPanel2.icon;
    }

    /**
     * The expanded and collapsed states share one icon.
     */
    @Override
    public Icon getExpandedIcon() {
        return KeyManagerPanel2.icon;
    }

    @Override
    public JComponent asJComponent() {
        return panel;
    }

    // Applies the single-character XOR step of the string table decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only values shorter than two characters have their first character XORed here; longer
        // values pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    // Decodes a string table entry with a five-byte repeating XOR key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        for(int index = 0; index < length; ++index) {
            char key;
            // For example, index 4 falls to the default case and uses key 71.
            switch(index % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 71;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
