/*
 * A horizontal split pane with a ComponentTree on the left and a CardPanel on the right, where
 * each Item's component is a card under the Item's getName. addNode and removeNode keep the two
 * sides in step by changing the tree node and the card together. Selecting a node does not switch
 * cards by itself. Callers add a TreeSelectionListener and call showComponent with a name, for
 * example one taken from getSelectedNodeName.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionListener;

public class ComponentTreePanel extends JSplitPane {

    /**
     * A zero minimum size on both sides lets the divider travel all the way to either edge.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    private static final int DIVIDER_LOCATION = 130;

    protected final ComponentTree tree;
    protected final CardPanel viewPanel;

    public ComponentTreePanel(final ComponentTree.Item root) {

        super(JSplitPane.HORIZONTAL_SPLIT);

        this.tree = new ComponentTree(root);
        this.viewPanel = new CardPanel();

        // The root's component is registered as a card, so showComponent can reach it by the
        // root's name.
        this.viewPanel.add(root.asJComponent(), root.getName());

        init();
    }

    public ComponentTreePanel() {
        // The placeholder root has empty name and text and no icons. Hiding it and turning off its
        // handles makes the top-level items look like separate roots. These calls must come after
        // this(...), because that is where tree is created.
        this(new ComponentTree.Item() {
            public String getName() { return ""; }
            public String getText() { return ""; }
            public Icon getIcon() { return null; }
            public Icon getExpandedIcon() { return null; }
            public JComponent asJComponent() { return new JPanel(); }
        });

        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
    }

    public void setShowHandles(boolean show) {
        tree.setShowsRootHandles(show);
    }

    public ComponentTree.Item getRoot() {
        return tree.getRoot();
    }

    public void addNode(ComponentTree.Item parent, ComponentTree.Item newChild) {

        Assert.notNull(newChild);

        // The tree is updated first, so if tree.addNode throws, no card is added.
        tree.addNode(parent, newChild);

        viewPanel.add(newChild.asJComponent(), newChild.getName());
    }

    public void addNode(ComponentTree.Item newChild) {

        // Adds the child directly under the root Item.
        ComponentTree.Item parent = getRoot();

        addNode(parent, newChild);
    }

    public void removeNode(ComponentTree.Item item) {

        // A null item is ignored here. The card removed is whatever asJComponent returns now, so
        // it must be the same instance that was added as the card.
        if (item == null) {
            return;
        }

        tree.removeNode(item);

        viewPanel.remove(item.asJComponent());
    }

    public void clear() {

        // Removes every tree node below the root, then empties the card panel.
        tree.clearNodes();

        viewPanel.clear();
    }

    public String getSelectedNodeName() {

        ComponentTree.Item node = tree.getSelectedNode();

        return (node != null) ? node.getName() : null;
    }

    public ComponentTree.Item getSelectedNode() {
        return tree.getSelectedNode();
    }

    public void showComponent(String name) {
        viewPanel.show(name);
    }

    public void selectComponent(int rowNumber) {
        // Row numbers count visible rows, so they shift as nodes expand or collapse.
        tree.setSelectionRow(rowNumber);
    }

    public void resetSelection() {
        // A null path clears the selection.
        tree.setSelectionPath(null);
    }

    public void addTreeSelectionListener(TreeSelectionListener treeSelectionListener) {
        tree.addTreeSelectionListener(treeSelectionListener);
    }

    private void init() {

        viewPanel.asJComponent().setMinimumSize(MINIMUM_SIZE);

        JScrollPane sp = new JScrollPane(tree);
        sp.setMinimumSize(MINIMUM_SIZE);

        setLeftComponent(sp);
        setRightComponent(viewPanel.asJComponent());

        // A thin 5-pixel divider placed 130 pixels from the left; continuous layout redraws both
        // sides while the divider is dragged.
        setDividerSize(5);
        setDividerLocation(DIVIDER_LOCATION);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
    }

}
