/*
 * Builds the key pair list panel: a ComponentTreePanel of KeyPairDetailsPanel nodes above six
 * buttons, all labelled from one resource bundle. loadKeyPairs replaces the nodes from a
 * KeyPairMap and disables the buttons that need a selection, and a tree selection turns them back
 * on. Each button handler hands the selected alias and key pair to the KeyManagerListener2
 * controller instead of acting itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

import net.miginfocom.swing.MigLayout;

public class KeyManagerPanel4 implements KeyEntryView {
    private final Resources resources = new Resources(strings[8]);

    private final JPanel panel = new JPanel();
    private final ComponentTreePanel treePanel = new ComponentTreePanel();

    /**
     * Mirrors the nodes added to treePanel so clearNodes can remove them again; the tree itself is
     * not queried for them.
     */
    private final List<KeyPairDetailsPanel> nodes = new LinkedList<>();

    private final JButton addButton = new JButton();
    private final JButton generateButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton exportButton = new JButton();
    private final JButton detailsButton = new JButton();

    /**
     * Null until setController runs; all six handlers call it, so it has to be set before any
     * button is used.
     */
    private KeyManagerListener2 controller;

    public KeyManagerPanel4() {
        initialize();
    }

    public String getTitle() {
        return resources.getString(strings[2]);
    }

    public JComponent getContent() {
        return panel;
    }

    public void setController(KeyManagerListener2 controller) {
        // Rejecting null here lets every handler call the controller without checking.
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void loadKeyPairs(KeyPairMap keyPairs) {
        // Read once so the loop tests a single value; when it is non-zero only the first alias
        // becomes a node.
        int flag = KeyManagerPanel.flag;
        // Old nodes are removed first so aliases from an earlier load do not appear twice.
        clearNodes();
        for (String alias : keyPairs.getAliases()) {
            KeyPairDetailsPanel node = new KeyPairDetailsPanel(alias, keyPairs.get(alias));
            nodes.add(node);
            treePanel.addNode(node);
            if (flag != 0) {
                break;
            }
        }

        // Loading may drop the node that was selected, so edit, delete, export and details stay
        // off until the user picks again.
        disableActions();
    }

    /**
     * A cleared selection (null item) leaves the buttons as they are; only a real selection shows
     * that node's component by its name and enables the four selection-dependent buttons.
     */
    protected void onSelectionChanged(TreeSelectionEvent event) {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item != null) {
            treePanel.showComponent(item.getName());
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            exportButton.setEnabled(true);
            detailsButton.setEnabled(true);
        }
    }

    protected void onAdd() {
        controller.onAdd(this);
    }

    protected void onGenerate() {
        controller.onGenerate(this);
    }

    /**
     * The cast holds because loadKeyPairs puts only KeyPairDetailsPanel nodes into the tree.
     */
    protected void onEdit() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item != null) {
            KeyPairDetailsPanel node = (KeyPairDetailsPanel) item;
            controller.onEdit(this, node.getAlias(), node.getKeyPair());
        }
    }

    /**
     * Deletion is passed on as a key usage check: the controller gets the alias and key pair and
     * decides what follows, and nothing is removed here.
     */
    protected void onDelete() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item != null) {
            KeyPairDetailsPanel node = (KeyPairDetailsPanel) item;
            controller.onKeyUsageCheck(this, node.getAlias(), node.getKeyPair());
        }
    }

    protected void onExport() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item != null) {
            KeyPairDetailsPanel node = (KeyPairDetailsPanel) item;
            controller.onPublicKeyExport(this, node.getAlias(), node.getKeyPair());
        }
    }

    /**
     * Details for the selected pair are served by the controller's certificate request handler.
     */
    protected void onDetails() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item != null) {
            KeyPairDetailsPanel node = (KeyPairDetailsPanel) item;
            controller.onCertificateRequest(this, node.getAlias(), node.getKeyPair());
        }
    }

    /**
     * Listeners are added after layout and labels, and disableActions runs last so the panel
     * starts with only add and generate usable.
     */
    private void initialize() {
        layoutComponents();
        setButtonLabels();
        addListeners();
        disableActions();
    }

    private void layoutComponents() {
        panel.setLayout(new BorderLayout(0, 0));

        panel.add(createTreePanel(), strings[1]);
        panel.add(createButtonPanel(), strings[0]);
    }

    private void setButtonLabels() {
        addButton.setText(resources.getString(strings[13]));
        generateButton.setText(resources.getString(strings[10]));
        editButton.setText(resources.getString(strings[12]));
        deleteButton.setText(resources.getString(strings[11]));
        exportButton.setText(resources.getString(strings[9]));
        detailsButton.setText(resources.getString(strings[14]));

        // Runs after the texts are set, since the common width depends on the longest label.
        UITools.makeSameWidth(addButton, generateButton, editButton, deleteButton, exportButton, detailsButton);
    }

    private void addListeners() {
        treePanel.addTreeSelectionListener(new TreeSelectionAdapter(this));
        addButton.addActionListener(new AddButtonActionAdapter(this));
        generateButton.addActionListener(new GenerateActionListener(this));
        editButton.addActionListener(new DeleteActionListener(this));
        deleteButton.addActionListener(new CancelActionListener2(this));
        exportButton.addActionListener(new ExportPresenterActionAdapter(this));
        detailsButton.addActionListener(new DetailsPresenterActionAdapter(this));
    }

    private void disableActions() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        exportButton.setEnabled(false);
        detailsButton.setEnabled(false);
    }

    private JPanel createTreePanel() {
        JPanel result = new JPanel(new BorderLayout(0, 0));
        result.add(treePanel, strings[1]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        // Add, export and edit are added first, then generate, details and delete; the third and
        // sixth additions each carry their own constraint from the string table.
        JPanel result = new JPanel(new MigLayout(strings[7], strings[5], strings[4]));
        result.add(addButton, strings[3]);
        result.add(exportButton);
        result.add(editButton, strings[6]);
        result.add(generateButton, strings[3]);
        result.add(detailsButton);
        result.add(deleteButton, strings[6]);
        result.setBorder(UITools.createButtonsBorder());
        return result;
    }

    /**
     * Removes the tracked nodes from the tree, then empties the list.
     */
    private void clearNodes() {
        int flag = KeyManagerPanel.flag;
        for (KeyPairDetailsPanel node : nodes) {
            treePanel.removeNode(node);
            if (flag != 0) {
                break;
            }
        }
        nodes.clear();
    }

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), // 8
            decode(toChars("")), // 9
            decode(toChars("")), // 10
            decode(toChars("")), // 11
            decode(toChars("")), // 12
            decode(toChars("")), // 13
            decode(toChars("")), // 14
    };

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x56;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and interns
     * the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0  -> 0x20;
                case 1  -> 0x02;
                case 2  -> 0x09;
                case 3  -> 0x42;
                default -> 0x56;
            };
        }

        return new String(chars).intern();
    }
}
