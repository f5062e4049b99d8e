/*
 * A tabbed settings entry with an icon loaded from a classpath resource, grouping the tab contents
 * passed to its constructor. getName returns a fixed key as it is, while getText resolves a second
 * key through resources. The icon path and both keys are built at class load by the local
 * character helpers.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ConnectionsMenuItem extends TabbedPanelItem {

    /**
     * Loaded once at class load relative to this class and shared by every instance.
     */
    private static final Icon icon = new ImageIcon(ConnectionsMenuItem.class.getResource(decodeString(stringToChars(""))), "");

    /**
     * The icon goes to the superclass, then initLayout runs before the tabs are added.
     */
    public ConnectionsMenuItem(TabContent... tabs) {
        super(icon);
        initLayout();
        addTabs(tabs);
    }

    public String getName() {
        return keys[0];
    }

    public String getText() {
        return resources.getString(keys[1]);
    }

    static {
        // Static initializers run in text order, so this block runs after the icon field and
        // before the keys declaration, which it assigns.
        keys = new String[] {
                decodeString(stringToChars("")),
                decodeString(stringToChars(""))
        };
    }

    // Decodes an XOR-obfuscated string with a five-character key.
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key repeating every five positions.
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ (char) 0x20);
            }
            else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ (char) 0x5c);
            }
            else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ (char) 0x08);
            }
            else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ (char) 0x42);
            }
            else {
                chars[i] = (char) (chars[i] ^ (char) 0x7a);
            }
        }
        return (new String(chars)).intern();
    }

    /**
     * Input shorter than two characters gets its first character XORed with 0x7a before decoding.
     */
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ (char) 0x7a);
        }

        return chars;
    }

    private static final String[] keys;
}
