/*
 * Tabbed settings group with an icon from the class path, adding the given tab contents at
 * construction. getName returns a fixed identifier string, while getText looks up display text in
 * the inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class EmailSettingsGroup extends TabbedPanelItem {

    /**
     * Loaded once at class load, from a resource path resolved relative to this class.
     */
    private static final Icon icon19 = new ImageIcon(EmailSettingsGroup.class.getResource(decodeString(stringToChars(""))), "");

    private static final String[] encodedStrings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    public EmailSettingsGroup(TabContent... instances) {
        // The icon goes to the superclass before the inherited initLayout and addTabs run.
        super(icon19);
        initLayout();
        addTabs(instances);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getText() {
        return resources.getString(encodedStrings[1]);
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 84;
        }
        return chars;
    }

    /**
     * The key cycles 100, 82, 73, 72 and 84 by position modulo 5. stringToChars first XORs
     * one-character input with 84.
     */
    private static String decodeString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 84;
            if (i % 5 == 0) {
                key = 100;
            } else if (i % 5 == 1) {
                key = 82;
            } else if (i % 5 == 2) {
                key = 73;
            } else if (i % 5 == 3) {
                key = 72;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
