/*
 * Tab-panel menu entry for the failover settings. It passes a class-path icon to TabbedPanelItem,
 * lays itself out and then adds the given tab contents, in that order.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FailoverMenuItem extends TabbedPanelItem {

    /**
     * Loaded once, at class initialization, from a resource located relative to this class, with
     * an empty description.
     */
    private static final Icon icon20 = new ImageIcon(FailoverMenuItem.class.getResource(decodeString(stringToChars(""))), "");
    private static final String[] labels = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    public FailoverMenuItem(TabContent... content) {
        super(icon20);
        initLayout();
        addTabs(content);
    }

    /**
     * Returns the raw key at index 1, unlike getText, which looks up index 0 in the inherited
     * resources.
     */
    public String getName() {
        return labels[1];
    }

    public String getText() {
        return resources.getString(labels[0]);
    }

    /**
     * A one-character input is XORed with 95 here, then with 104 in decodeString.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 95;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeString(char[] chars){
        // Index 0 is XORed with 104, index 1 with 69, and so on, with the cycle restarting after
        // index 4.
        for (int i = 0, len = chars.length; i<len; i++){
            chars[i] ^= (i % 5 == 0 ? 104 :
                         i % 5 == 1 ? 69 :
                         i % 5 == 2 ? 75 :
                         i % 5 == 3 ? 82 :
                         95);
        }
        return new String(chars).intern();
    }

}
