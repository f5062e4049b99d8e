/*
 * Tabbed panel item that groups TabContent pages under one icon. The constructor passes a
 * class-wide icon to TabbedPanelItem, creates its TreeItemPanel, and then calls initLayout and
 * addTabs with the given contents. Each instance reports a random UUID as its name, and its
 * display text comes from the inherited resources. selectPanel switches the inherited tabbedPane
 * to the component of a given content.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;

public class LoggingTab extends TabbedPanelItem {

    /**
     * A new random UUID per instance, so separate tabs get distinct names through getName.
     */
    final String uniqueId = UUID.randomUUID().toString();

    /**
     * Loaded once at class load from a resource next to LogSettingsPanel, and shared by every
     * instance.
     */
    private static final Icon icon11 = new ImageIcon(LogSettingsPanel.class.getResource(decryptString(xorChars(""))), "");
    /**
     * Resource key for getText, built once at class load.
     */
    private static final String strings = decryptString(xorChars(""));

    public LoggingTab(TabContent... contents) {
        super(icon11);
        // panel is set before initLayout and addTabs run.
        panel = new TreeItemPanel(this, null);
        initLayout();
        addTabs(contents);
    }

    public String getName() {
        return uniqueId;
    }

    /**
     * The text is looked up on each call through the inherited resources field.
     */
    public String getText() {
        return resources.getString(strings);
    }

    /**
     * JTabbedPane.setSelectedComponent throws IllegalArgumentException if the content's component
     * is not one of its tabs.
     */
    public void selectPanel(TabContent panel) {
        tabbedPane.setSelectedComponent(panel.getComponent());
    }

    /**
     * XORs each char in place with one of five fixed values picked by index mod 5, so index 5 uses
     * the same value as index 0 (55). It returns the interned result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 55;
                    break;
                }

                case 1: {
                    chars[i] ^= 9;
                    break;
                }

                case 2: {
                    chars[i] ^= 41;
                    break;
                }

                case 3: {
                    chars[i] ^= 73;
                    break;
                }

                case 4: {
                    chars[i] ^= 13;
                    break;
                }
            }
        }

        String value = new String(chars);
        return value.intern();
    }

    /**
     * Flips the first char with a fixed value only when the input is shorter than two chars;
     * longer input comes back unchanged.
     */
    private static char[] xorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 13;
        return chars;
    }
}
