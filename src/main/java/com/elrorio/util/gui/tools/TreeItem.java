package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * Item shown in a navigation tree.
 */
public interface TreeItem {

    /**
     * Label shown for the item's node.
     */
    String getText();

    Icon getIcon();
}
