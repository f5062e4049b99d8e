/*
 * Defines a tab item whose id and name are a random UUID, with an icon loaded from the class path
 * and a title taken from resources. It holds a SessionTabItem panel that reads these values back
 * from the tab. The constructor lays out the tab before adding the given content tabs. select
 * brings one of those content components to the front.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SessionsTab extends TabbedPanelItem {
    /**
     * A fresh random UUID for each instance, also returned by getName and SessionTabItem.getId.
     */
    final String tabId;
    /**
     * Loaded once when the class loads and shared by all instances; the resource path is built by
     * decodeString.
     */
    private static final Icon icon15 = new ImageIcon(SessionsTab.class.getResource(
            decodeString(stringToChars(""))
    ), "");
    private static final String text = decodeString(stringToChars(""));

    public SessionsTab(TabContent... additionalTabs) {
        super(icon15);
        this.tabId = UUID.randomUUID().toString();
        // Assigned before initLayout and addTabs run.
        this.panel = new SessionTabItem(this, null);
        initLayout();
        addTabs(additionalTabs);
    }

    public String getName() {
        return tabId;
    }

    public String getText() {
        return resources.getString(text);
    }


    public void select(TabContent tabContent) {
        // JTabbedPane throws IllegalArgumentException if the content's component was never added
        // as a tab.
        tabbedPane.setSelectedComponent(tabContent.getComponent());
    }

    // First step of decoding an obfuscated string constant
    private static char[] stringToChars(String s) {
        // A one-character input is XORed once more before the indexed pass.
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 'i';
        return chars;
    }

    // Second step: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Each char is XORed by the value chosen from its index mod 5, in place, and the result is
        // interned.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch = chars[i];
            int q;
            switch (i % 5) {
                case 0:
                    q = 12;
                    break;
                case 1:
                    q = 12;
                    break;
                case 2:
                    q = 24;
                    break;
                case 3:
                    q = 52;
                    break;
                default:
                    q = 105;
                    break;
            }
            chars[i] = (char) (ch ^ q);
        }
        return new String(chars).intern();
    }
}
