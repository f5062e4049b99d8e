/*
 * Tab item for the monitor section. It carries a fixed icon, a localized title looked up by a key,
 * and a random per-instance identifier that serves as its name, and it places the given TabContent
 * pages in its tabbed pane. The constructor assigns its MonitorTreeItem panel before initLayout
 * and addTabs run. The icon's resource path and the title key are both built at class load by the
 * local decode helper.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.util.event.AbstractEvent;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MonitorTab extends TabbedPanelItem {

    private static final Icon icon = new ImageIcon(MonitorTab.class.getResource(decode(toChars(""))), "");


    /**
     * A fresh random UUID for each instance, so each tab gets its own name.
     */
    final String instanceId = UUID.randomUUID().toString();


    private static final String textKey = decode(toChars(""));


    public MonitorTab(TabContent... tabs) {
        super(icon);
        boolean flag = MonitorView.flowFlag;

        panel = new MonitorTreeItem(this);
        initLayout();

        addTabs(tabs);
        if (AbstractEvent.a) {
            MonitorView.flowFlag = !flag;
        }
    }

    public String getName() {
        return instanceId;
    }

    public String getText() {
        return resources.getString(textKey);
    }

    /**
     * Swing's setSelectedComponent throws IllegalArgumentException if the content's component was
     * never added to this pane, for example through addTabs.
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
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so indices 0, 5
        // and 10 share a key; interning makes equal results a single shared String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
