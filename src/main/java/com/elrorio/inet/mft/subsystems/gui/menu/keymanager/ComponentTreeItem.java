/*
 * Supplies one ComponentTree entry for the key manager: a fixed name, display text looked up
 * through the owning KeyManagerPanel2's resources, that panel's shared icon for both collapsed and
 * expanded states, and an empty JPanel as the component the tree shows.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.gui.containers.ComponentTree;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

class ComponentTreeItem implements ComponentTree.Item {

    private final JPanel panel;
    final KeyManagerPanel2 owner;

    private ComponentTreeItem(KeyManagerPanel2 owner) {
        this.owner = owner;
        panel = new JPanel();
    }

    /**
     * The marker argument is ignored; it only gives the package a constructor separate from the
     * private one.
     */
    ComponentTreeItem(KeyManagerPanel2 owner, Object marker) {
        this(owner);
    }

    public String getName() {
        return strings[0];
    }

    public String getText() {
        return owner.resources.getString(strings[1]);
    }

    public Icon getIcon() {
        return KeyManagerPanel2.icon;
    }

    public Icon getExpandedIcon() {
        return KeyManagerPanel2.icon;
    }

    public JComponent asJComponent() {
        return panel;
    }

    /**
     * Built once when the class loads; index 0 is returned as the item name and index 1 is used as
     * the resource key for its text.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x1c;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the result so equal values share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0  -> 0x0f;
                case 1  -> 0x4a;
                case 2  -> 0x76;
                case 3  -> 0x64;
                default -> 0x1c;
            };
        }

        return new String(chars).intern();
    }
}
