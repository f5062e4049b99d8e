/*
 * Builds a three-level navigation tree of panel items and checks that selecting a tree row shows
 * that item's component and hides the others. It also checks that removing a node takes its
 * component out of its container.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TreeNavigationPaneTest {

    @Test
    void selectingANodeShowsItsComponent() {
        Item root = new Item("root");
        Item first = new Item("first");
        Item second = new Item("second");
        TreeNavigationPane pane = new TreeNavigationPane(root);
        pane.addNode(root, first);
        pane.addNode(first, second);

        // Rows count from the root, so row 2 is second, which is nested under first.
        pane.tree.setSelectionPath(pane.tree.getPathForRow(2));
        assertSame(second, pane.tree.getSelectedNode());
        assertTrue(second.isVisible());
        assertFalse(root.isVisible());

        pane.removeNode(first);
        assertSame(null, first.getParent());
        // Selecting the root's path shows the root item again.
        pane.tree.setSelectionPath(new TreePath(pane.tree.getModel().getRoot()));
        assertTrue(root.isVisible());
    }

    /**
     * Serves as both the shown component and the tree node; its id and its label text are the same
     * string.
     */
    private static class Item extends JPanel implements Identifiable, TreeItem {
        private final String id;

        Item(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return id;
        }

        public Icon getIcon() {
            return null;
        }
    }
}
