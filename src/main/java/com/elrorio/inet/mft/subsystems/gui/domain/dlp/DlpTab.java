/*
 * Swing tab item whose instances share one icon loaded at class initialisation, each named by a
 * random UUID. The constructor passes the icon up, creates a DlpTabPanel, lays it out and adds the
 * given contents. select switches the inner tabbed pane to a content's component.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DlpTab extends TabbedPanelItem
{
    private static final Icon icon10;

    /**
     * A distinct random id per tab, returned by getName instead of its label.
     */
    final String id = UUID.randomUUID().toString();

    private static final String textKey = decodeString(stringToChars(""));

    static {
        icon10 = new ImageIcon(DlpTab.class.getResource(decodeString(stringToChars(""))), "");
    }

    public DlpTab(TabContent... tabs)
    {
        super(icon10);
        panel = new DlpTabPanel(this);
        initLayout();
        addTabs(tabs);
    }

    public String getName()
    {
        return id;
    }

    public String getText()
    {
        return resources.getString(textKey);
    }

    public void select(TabContent tab)
    {
        tabbedPane.setSelectedComponent(tab.getComponent());
    }

    // The text key and icon path are stored XOR-encoded; these helpers decode them.
    private static char[] stringToChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
        {
            // For inputs shorter than two characters the first character gets an extra XOR with
            // 0x32 before decodeString applies its own key.
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // Keys repeat every five characters by index, for example index 7 gives 7 % 5 = 2 and
            // key 45.
            switch (i % 5)
            {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
