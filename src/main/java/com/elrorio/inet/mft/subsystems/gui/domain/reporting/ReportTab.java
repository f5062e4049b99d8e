/*
 * Provides a report tab item that uses a random UUID as its name and identifier and shows a
 * localised title with a fixed icon. The constructor passes the icon to TabbedPanelItem, sets a
 * ReportTreeItem as the panel before calling initLayout and addTabs, and selectTab switches the
 * inherited tabbed pane to the given content. The icon path and title key are produced by
 * decodeString when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ReportTab extends TabbedPanelItem {

    /**
     * A new random value for each instance, returned by getName and read directly by
     * ReportTreeItem.getId.
     */
    final String uniqueId = UUID.randomUUID().toString();

    private static final Icon icon14 = new ImageIcon(ReportTab.class.getResource(decodeString(stringToChars(""))), "");
    private static final String textKey = decodeString(stringToChars(""));

    public ReportTab(TabContent... contents) {
        super(icon14);
        // ReportTreeItem takes this tab, so its id, text and icon follow the tab.
        panel = new ReportTreeItem(this);
        initLayout();
        addTabs(contents);
    }

    public String getName() {
        return uniqueId;
    }

    public String getText() {
        // Looks the title up on every call, using the inherited resources.
        return resources.getString(textKey);
    }

    public void selectTab(TabContent tabContent) {
        // Selects by component, so the content's component must be the one that was added as a
        // tab.
        tabbedPane.setSelectedComponent(tabContent.getComponent());
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five key chars picked by index mod 5, so index 7 uses
     * the index-2 key, and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int j = chars.length;
        char ac[] = chars;

        for (; j > i; i++) {
            char ac1[] = ac;
            int k = i;
            char c = ac1[k];
            char c1;

            switch (i % 5) {
                case 0:
                    c1 = '\016';
                    break;

                case 1:
                    c1 = '$';
                    break;

                case 2:
                    c1 = ':';
                    break;

                case 3:
                    c1 = '\005';
                    break;

                default:
                    c1 = '0';
                    break;
            }

            ac1[k] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

}
