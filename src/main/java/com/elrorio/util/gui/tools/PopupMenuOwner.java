package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * Item that has a context menu.
 */
public interface PopupMenuOwner {

    /**
     * Shows the menu at the given point of the given component.
     */
    void showMenu(Component component, int x, int y);
}
