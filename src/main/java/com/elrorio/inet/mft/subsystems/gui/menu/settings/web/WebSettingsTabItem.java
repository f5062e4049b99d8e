/*
 * Defines a settings tab group with an icon loaded from the class path; it lays itself out and
 * then adds each given tab content. Its name is a fixed decoded string, while its display text is
 * looked up in the inherited resources.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class WebSettingsTabItem
    extends TabbedPanelItem
{
    private static final Icon webIcon;
    private static final String[] strings;

    static {
        strings = (new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")) });
        webIcon = new ImageIcon(WebSettingsTabItem.class.getResource(decodeString(encodeChars(""))), "");
    }

    /**
     * The panels arrive as varargs, so zero or more contents may be passed; the layout is set up
     * before addTabs receives them.
     */
    public WebSettingsTabItem(TabContent... panels) {
        super(webIcon);
        initLayout();
        addTabs(panels);
    }

    public String getName() {
        return strings[0];
    }

    public String getText() {
        return resources.getString(strings[1]);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 72;
        }
        return chars;
    }
}
