/*
 * Split pane with a tree of components on the left and a CardLayout container on the right. Each
 * component is added both as a tree node and as a card under its id, and selecting a node shows
 * the matching card. Right-clicks select the nearest node and, if its component is a
 * PopupMenuOwner, open its menu.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of components on the left, the component selected in it on the right. A component is shown in
 * the tree by its {@link TreeItem} text and icon, stands in the view under its {@link Identifiable} id
 * (else its name), and shows its menu on a right click when it is a {@link PopupMenuOwner}.
 */
public class TreeNavigationPane extends JSplitPane {

    /**
     * Initial width in pixels of the tree side.
     */
    private static final int DIVIDER_LOCATION = 180;

    protected final Tree tree;
    protected final JPanel container = new JPanel(new CardLayout());

    public TreeNavigationPane(JComponent root) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        tree = new Tree(root);
        // The root is a card too, so selecting the root node shows it.
        container.add(root, idOf(root));
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                JComponent selected = tree.getSelectedNode();
                // Null when the selection is cleared; the card shown then stays as it is.
                if (selected != null) {
                    ((CardLayout) container.getLayout()).show(container, idOf(selected));
                }
            }
        });
        // Both press and release are checked because platforms differ in which event is the popup
        // trigger.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
        JScrollPane treePane = new JScrollPane(tree);
        // Zero minimum sizes let the divider move all the way to either side.
        treePane.setMinimumSize(new Dimension(0, 0));
        container.setMinimumSize(new Dimension(0, 0));
        setLeftComponent(treePane);
        setRightComponent(container);
        setDividerLocation(DIVIDER_LOCATION);
        setContinuousLayout(true);
    }

    public JComponent getRoot() {
        return tree.getRootComponent();
    }

    public void addNode(JComponent parent, JComponent child) {
        Assert.notNull(child);
        // A null parent adds under the root; a parent not found in the tree fails the assertion
        // before the card is added.
        tree.addNode(parent, child);
        container.add(child, idOf(child));
    }

    public void removeNode(JComponent component) {
        if (component == null) {
            return;
        }
        tree.removeNode(component);
        container.remove(component);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // The closest row is used, so a click below the last row acts on the last row; selecting
        // it first also switches the shown card.
        TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
        tree.setSelectionPath(path);
        JComponent selected = tree.getSelectedNode();
        if (selected instanceof PopupMenuOwner) {
            ((PopupMenuOwner) selected).showMenu(tree, e.getX(), e.getY());
        }
    }

    /**
     * Card name: the Identifiable id when present, otherwise the Swing component name, which may
     * be null.
     */
    static String idOf(JComponent component) {
        return component instanceof Identifiable ? ((Identifiable) component).getId() : component.getName();
    }

    /**
     * Tree whose nodes hold components.
     */
    protected static class Tree extends JTree {

        private final DefaultMutableTreeNode rootNode;
        private final DefaultTreeModel treeModel;

        public Tree(JComponent root) {
            rootNode = new DefaultMutableTreeNode(root);
            treeModel = new DefaultTreeModel(rootNode);
            setModel(treeModel);
            // Single selection matches the one card shown at a time.
            getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            setShowsRootHandles(true);
            setCellRenderer(new DefaultTreeCellRenderer() {
                @Override
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                              boolean expanded, boolean leaf, int row, boolean focus) {
                    // super sets the default text from the node's toString and the default icon;
                    // TreeItem objects then override both.
                    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
                    Object item = ((DefaultMutableTreeNode) value).getUserObject();
                    if (item instanceof TreeItem) {
                        setText(((TreeItem) item).getText());
                        setIcon(((TreeItem) item).getIcon());
                    }
                    return this;
                }
            });
        }

        public JComponent getRootComponent() {
            return (JComponent) rootNode.getUserObject();
        }

        public void setRoot(JComponent root) {
            rootNode.setUserObject(root);
            // nodeChanged makes the tree repaint the root row for the new component.
            treeModel.nodeChanged(rootNode);
        }

        public void addNode(JComponent parent, JComponent child) {
            DefaultMutableTreeNode parentNode = parent != null ? findNode(parent) : rootNode;
            Assert.notNull(parentNode);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
            // Appended as the last child; inserting through the model fires the event the tree
            // needs to show the node.
            treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
            // Expands the ancestors and scrolls so the new node can be seen.
            scrollPathToVisible(new TreePath(node.getPath()));
        }

        public void removeNode(JComponent component) {
            DefaultMutableTreeNode node = findNode(component);
            // The root node is never removed, and components not found in the tree are ignored.
            if (node != null && node != rootNode) {
                treeModel.removeNodeFromParent(node);
            }
        }

        public JComponent getSelectedNode() {
            TreePath path = getSelectionPath();
            return path != null ? (JComponent) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() : null;
        }

        private DefaultMutableTreeNode findNode(JComponent component) {
            // Breadth-first search by identity, not equals, so it returns the first node holding
            // that exact instance.
            Enumeration<?> nodes = rootNode.breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if (node.getUserObject() == component) {
                    return node;
                }
            }
            return null;
        }
    }
}
