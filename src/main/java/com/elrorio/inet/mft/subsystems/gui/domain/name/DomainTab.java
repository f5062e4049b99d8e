/*
 * Tab item for the domain name section. It carries a fixed icon, a localized title read by a key,
 * and a random per-instance identifier used as its name, and it adds the given pages to its tabbed
 * pane. The constructor sets the TabTreeItem panel before initLayout and addTabs run. The icon's
 * resource path and the title key are produced at class load by the local decode helper.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.name;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DomainTab extends TabbedPanelItem {

    private static final Icon icon = new ImageIcon(DomainTab.class.getResource(decode(toChars(""))), "");


    /**
     * Package-private so TabTreeItem.getId can return it, making the tree item's id equal to this
     * tab's name.
     */
    final String instanceId = UUID.randomUUID().toString();


    private static final String textKey = decode(toChars(""));


    public DomainTab(TabContent... tabs) {
        super(icon);

        panel = new TabTreeItem(this);
        initLayout();

        addTabs(tabs);
    }

    public String getName() {
        return instanceId;
    }

    public String getText() {
        return resources.getString(textKey);
    }

    /**
     * Swing's setSelectedComponent throws IllegalArgumentException if the content's component is
     * not in this pane.
     */
    public void selectPanel(TabContent content) {
        tabbedPane.setSelectedComponent(content.getComponent());
    }

    /**
     * A one-character input gets one extra XOR on that character before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so indices 4 and
        // 9 share a key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
