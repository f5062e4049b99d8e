/*
 * Provides a tabbed settings menu entry. Its icon is loaded as a class resource, and its name and
 * display text come from a static two-entry table of decoded strings. The constructor passes the
 * icon to TabbedPanelItem, sets up the layout and then adds the given tabs in order.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AutoStartMenuItem extends TabbedPanelItem {

    private static final Icon icon16 = new ImageIcon(AutoStartMenuItem.class.getResource(decodeString(stringToChars(""))), "");

    public AutoStartMenuItem(TabContent... tabs) {
        super(icon16);
        initLayout();
        addTabs(tabs);
    }

    /**
     * getName returns the second decoded string as is, while getText uses the first as a key into
     * resources, which this class inherits.
     */
    public String getName() {
        return names[1];
    }

    public String getText() {
        return resources.getString(names[0]);
    }

    private static final String[] names = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

    private static char[] stringToChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= '\007';
        }

        return cs;
    }

    /**
     * Each character is XORed with one of five constants picked by its index modulo 5. Index 6,
     * for example, uses 37. The result is interned so equal decoded strings share one instance.
     */
    private static String decodeString(char[] cs) {
        int n = cs.length;
        for (int i = 0; n > i; i++) {
            char c = cs[i];
            switch (i % 5) {
                case 0 :
                    c = (char) (c ^ 114);
                    break;
                case 1 :
                    c = (char) (c ^ 37);
                    break;
                case 2 :
                    c = (char) (c ^ 122);
                    break;
                case 3 :
                    c = (char) (c ^ 66);
                    break;
                default :
                    c = (char) (c ^ 7);
                    break;
            }

            cs[i] = c;
        }

        return new String(cs).intern();
    }

}
