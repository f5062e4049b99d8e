/*
 * The base for component-tree items whose view is a panel holding a tabbed pane. The constructor
 * stores one icon for both the collapsed and expanded states, opens Resources named by a constant,
 * and creates an empty panel, tabbed pane and tab list. The constructor does not lay anything out,
 * so a subclass may first replace panel and then call initLayout itself. addTab records each
 * content in tabs and adds its title and component to the pane in call order.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class TabbedPanelItem implements ComponentTree.Item {

    protected final Icon icon;
    protected final Resources resources;
    /**
     * Not final, so that a subclass can swap in its own panel before layout.
     */
    protected JPanel panel;
    protected final JTabbedPane tabbedPane;
    protected final List<TabContent> tabs;
    public static boolean abortFlag;
    /**
     * Index 0 is the BorderLayout constraint for the tabbed pane and index 1 names the resource
     * bundle.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};
    }

    public TabbedPanelItem(Icon icon) {
        this.icon = icon;
        this.resources = new Resources(strings[1]);
        this.panel = new JPanel();
        this.tabbedPane = new JTabbedPane();
        this.tabs = new LinkedList<TabContent>();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The same icon is returned whether or not the item is expanded.
     */
    public Icon getExpandedIcon() {
        return icon;
    }

    public JComponent asJComponent() {
        return panel;
    }

    public void addTab(TabContent content) {
        tabs.add(content);
        tabbedPane.addTab(content.getTitle(), content.getComponent());
    }

    /**
     * An empty argument list adds nothing, and a null array throws NullPointerException in the
     * loop.
     */
    public void addTabs(TabContent... tabContentArr) {
        for (TabContent tab : tabContentArr) {
            addTab(tab);
        }
    }

    protected void initLayout() {
        layoutPanel();
    }

    /**
     * Placing the pane here makes it fill that region of the panel.
     */
    protected void layoutPanel() {
        panel.setLayout(new BorderLayout(0, 0));
        // BorderLayout throws IllegalArgumentException for a string constraint that is not one of
        // its position names.
        panel.add(tabbedPane, strings[0]);
    }

    /**
     * A one-character input gets an extra XOR on its only character. Longer inputs are returned
     * unchanged.
     */
    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 42);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 42;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }

        return new String(value).intern();
    }
}
