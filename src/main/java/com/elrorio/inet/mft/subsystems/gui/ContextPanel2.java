/*
 * Wraps a ContextMenuItem as a Swing panel that the tree and popup helpers can work with.
 * Identity, text, icon and popup display are each forwarded to the wrapped item, so the panel
 * keeps no state besides that one reference.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

class ContextPanel2 extends JPanel implements Identifiable, TreeItem, PopupMenuOwner {

    final ContextMenuItem contextMenuItem;

    private ContextPanel2(ContextMenuItem contextMenuItem) {
        this.contextMenuItem = contextMenuItem;
    }

    public String getId() {
        return contextMenuItem.getName();
    }

    public String getText() {
        return contextMenuItem.getText();
    }

    public Icon getIcon() {
        return contextMenuItem.getIcon();
    }

    public void showMenu(Component component, int x, int y) {
        contextMenuItem.showPopup(component, x, y);
    }

    @Override
    public String toString() {
        // Returns the item text, so renderers that display objects through toString show the
        // item's caption.
        return getText();
    }

    ContextPanel2(ContextMenuItem contextMenuItem, EmptyStubB stub) {
        this(contextMenuItem);
    }

}
