/*
 * A single-selection JTree whose nodes each wrap an Item, held in a DefaultTreeModel rooted at the
 * node built by the constructor. Callers name nodes by Item rather than by tree node: addNode and
 * removeNode first find the matching node with a recursive, equals-based depth-first search from
 * the root. They then change the model through insertNodeInto and removeNodeFromParent, so the
 * JTree is notified of each change. ItemCellRenderer draws each row from its Item's text and its
 * collapsed or expanded icon. The root node object lasts for the tree's life, and setRoot only
 * swaps the Item inside it.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ComponentTree extends JTree {

    /**
     * Created once in the constructor and never replaced, so the model and this root stay paired;
     * setRoot changes only its user object.
     */
    protected DefaultMutableTreeNode root;
    protected DefaultTreeModel model;

    /**
     * Messages for the two Assert checks in addNode, filled by the static initializer when the
     * class loads.
     */
    private static final String[] encodedStrings;

    /**
     * Objects stored as node user objects. getText and the two icons feed ItemCellRenderer,
     * ComponentTreePanel uses getName and asJComponent to register a card, and findNode matches
     * items with equals.
     */
    public static interface Item {
        public String getName();
        public String getText();
        public Icon getIcon();
        public Icon getExpandedIcon();
        public JComponent asJComponent();
    }

    public ComponentTree(Item rootItem) {

        super();

        // The model must exist before init runs, because init installs it on the tree and selects
        // row 0.
        root = new DefaultMutableTreeNode(rootItem);
        model = new DefaultTreeModel(root);

        init();
    }

    /**
     * Returns fresh Insets on each call, with 5 pixels of padding on the right and none elsewhere,
     * in place of any border insets.
     */
    public Insets getInsets() {
        return new Insets(0, 0, 0, 5);
    }

    public Item getRoot() {
        return (Item) root.getUserObject();
    }

    public void setRoot(Item newRootItem) {

        // No model event is fired, because the node itself is unchanged; repaint makes the
        // renderer read the new Item.
        root.setUserObject(newRootItem);

        repaint();
    }

    public void addNode(Item parent, Item newChild) {

        // A null parent means the root. The parent is looked up by equals across the whole tree. A
        // missing parent fails the first Assert, and a child already present at or under the
        // parent fails the second. The new node goes in as the parent's last child, and the tree
        // scrolls to show it.
        int breakFlag = ContextPanel.breakAfterFirst;

        Assert.notNull(newChild);

        DefaultMutableTreeNode parentNode;
        if (parent != null) {
            parentNode = findNode(parent, root);
        } else {
            parentNode = root;
        }

        Assert.isTrue(parentNode != null, encodedStrings[1]);
        Assert.isTrue(findNode(newChild, parentNode) == null, encodedStrings[0]);

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(newChild);

        // Inserting through the model, rather than through parentNode.add, fires the insertion
        // event the JTree needs in order to show the new row.
        model.insertNodeInto(node, parentNode, parentNode.getChildCount());
        scrollPathToVisible(new TreePath(node.getPath()));

        repaint();

        if (AbstractEvent.controlFlag) {
            breakFlag++;
            ContextPanel.breakAfterFirst = breakFlag;
        }
    }

    public void removeNode(Item item) {

        Assert.notNull(item);

        // The selection moves to row 0 before the search. An item that is not in the tree changes
        // nothing except that selection and a repaint.
        setSelectionRow(0);

        DefaultMutableTreeNode itemNode = findNode(item, root);

        if (itemNode != null) {
            removeNode(itemNode);
        }

        repaint();
    }

    public void clearNodes() {

        int breakFlag = ContextPanel.breakAfterFirst;

        setSelectionRow(0);

        // Keeps taking the root's first child until none is left; the root node itself stays.
        while (root.getChildCount() > 0) {
            removeNode((DefaultMutableTreeNode) root.getChildAt(0));

            if (breakFlag != 0) {
                break;
            }
        }
    }

    /**
     * Returns the Item of the one selected node, or null when nothing is selected.
     */
    public Item getSelectedNode() {

        TreePath treePath = getSelectionPath();
        if (treePath == null) {
            return null;
        }

        Object path = treePath.getLastPathComponent();

        return (Item) ((DefaultMutableTreeNode) path).getUserObject();
    }

    public void selectNode(int x, int y) {

        // Takes the closest path rather than an exact hit, so a click below the last row selects
        // the nearest row; with no rows the path is null and the selection is cleared.
        TreePath path = getClosestPathForLocation(x, y);

        setSelectionPath(path);
    }

    public void selectRoot() {

        // Row 0 is the root when the root is visible. When the root is hidden, as in
        // ComponentTreePanel's no-argument constructor, row 0 is the first top-level child.
        TreePath path = getPathForRow(0);

        setSelectionPath(path);
    }

    private void init() {

        setModel(model);

        // Single selection matches getSelectedNode, which reads only one selection path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        setShowsRootHandles(true);

        setSelectionRow(0);

        setCellRenderer(new ItemCellRenderer());
    }

    private void removeNode(DefaultMutableTreeNode currentNode) {

        int breakFlag = ContextPanel.breakAfterFirst;

        for (int cnt = 0; cnt < currentNode.getChildCount(); cnt++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) currentNode.getChildAt(cnt);

            removeNode(childNode);

            if (breakFlag != 0) {
                break;
            }
        }

        // Detaching through the model notifies the tree about the removed subtree.
        model.removeNodeFromParent(currentNode);
    }

    /**
     * Pre-order search: compares item.equals with parentNode's user object first, then recurses
     * into each child and returns the first match, or null if none matches. Because equals is
     * called on item, item must not be null.
     */
    private DefaultMutableTreeNode findNode(Item item, DefaultMutableTreeNode parentNode) {

        int breakFlag = ContextPanel.breakAfterFirst;

        if (item.equals(parentNode.getUserObject())) {
            return parentNode;
        }

        for (int cntr = 0; cntr < parentNode.getChildCount(); cntr++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(cntr);
            DefaultMutableTreeNode result;

            result = findNode(item, childNode);

            if (result != null) {
                return result;
            }

            if (breakFlag != 0) {
                break;
            }
        }

        return null;
    }

    private static char[] toXorChars(String string) {

        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 45;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen from its position modulo 5, then interns the
     * resulting string.
     */
    private static String xorDecode(char[] chars) {

        char[] result = chars;
        int len = result.length;

        for (int i = 0; i < len; i++) {
            result[i] = (char) (result[i] ^ xorKey(i));
        }

        return new String(result).intern();
    }

    private static int xorKey(int mod) {
        switch (mod % 5) {
            case 0 :
                return 65;
            case 1 :
                return 74;
            case 2 :
                return 83;
            case 3 :
                return 74;
            default:
                return 45;
        }
    }

    /**
     * Extends the default renderer, so selection colours and focus painting still come from it,
     * and replaces only the text and icon. A node whose user object is null keeps the default text
     * and icon.
     */
    public static class ItemCellRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent
                (JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int column, boolean hasFocus) {

            JLabel c = (JLabel) super
                    .getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, column, hasFocus);

            Item item = (Item) ((DefaultMutableTreeNode) value).getUserObject();
            if (item != null) {
                c.setText(item.getText());
                // Expanded nodes get getExpandedIcon, and every other node, including leaves, gets
                // getIcon.
                if (expanded) {
                    c.setIcon(item.getExpandedIcon());
                } else {
                    c.setIcon(item.getIcon());
                }
            }

            return c;
        }

    }

    static {
        encodedStrings = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

}
