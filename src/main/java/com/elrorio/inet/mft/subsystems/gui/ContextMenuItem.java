/*
 * A component-tree item that shows tabbed content and can also pop up a menu of entries. The
 * constructor hands the shared icon to the superclass, swaps in a ContextPanel2 as the panel, lays
 * out the tabbed pane inside it, and then adds the given tabs. Entries passed to addItem go both
 * into a list and into the popup menu. showPopup opens the menu only when at least one entry was
 * added. The name is a fixed constant, while the display text is looked up in resources by key.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class ContextMenuItem extends TabbedPanelItem {

    private final JPopupMenu popupMenu;
    /**
     * Kept alongside the popup so that showPopup can tell whether any entry exists.
     */
    private final List<MenuEntry> items;
    private static final String[] strings;
    private static final Icon icon25;

    static {
        strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};
        icon25 = new ImageIcon(ContextMenuItem.class.getResource(decodeString(stringToChars(""))), "");
    }

    public ContextMenuItem(TabContent... contents) {
        super(icon25);
        // The panel must be replaced before initLayout runs. Otherwise the tabbed pane would be
        // laid out inside the plain JPanel that the superclass created and then discarded.
        this.panel = new ContextPanel2(this, null);
        this.popupMenu = new JPopupMenu();
        this.items = new LinkedList<MenuEntry>();
        initLayout();
        addTabs(contents);
    }

    public String getName() {
        // Returned as is, unlike getText, which resolves its constant through resources.
        return strings[1];
    }

    public String getText() {
        return resources.getString(strings[0]);
    }

    public void addItem(MenuEntry item) {
        // The list and the menu are updated together, so their order matches the order of the
        // addItem calls.
        items.add(item);
        popupMenu.add(item.getMenuItem());
    }

    @Override
    protected void initLayout() {
        // Only delegates to layoutPanel, which is the same behaviour as the base class.
        layoutPanel();
    }

    void showPopup(Component source, int x, int y) {
        // With no entries the call does nothing, so no empty popup is ever shown.
        if (!items.isEmpty()) {
            popupMenu.show(source, x, y);
        }
    }

    /**
     * A one-character input gets an extra XOR on its only character before decodeString runs.
     * Longer inputs are returned unchanged.
     */
    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 125);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 125;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }

        return new String(value).intern();
    }
}
