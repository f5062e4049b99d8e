/*
 * Builds a key manager view: a component tree with two group nodes, one filled with a
 * CertificateItem per certificate alias and one with a PublicKeyNode per public key alias, above a
 * row of four buttons. Selection drives button state: the edit and delete buttons are enabled only
 * while a certificate or public key node is selected, and every reload disables them again.
 * Selection changes and button presses come back through small listener objects to the protected
 * on* methods, which forward to a KeyManagerListener. setListener must be called before any button
 * is used, because the callbacks field starts out null.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.PublicKeyMap;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

import net.miginfocom.swing.MigLayout;

public class KeyManagerPanel3 implements KeyEntryView {

    /**
     * The bundle name comes from the static labels table, which class initialization fills before
     * any constructor runs.
     */
    final Resources resources = new Resources(labels[7]);
    private final JPanel panel;
    private final ComponentTreePanel treePanel;
    private final KeyManagerTreeItem certificateGroup;
    private final KeyManagerTreeItem2 publicKeyGroup;
    /**
     * These lists record the nodes added under each group, so a reload can remove exactly those
     * nodes before adding new ones.
     */
    private final List<CertificateItem> certificateNodes;
    private final List<PublicKeyNode> publicKeyNodes;
    private final JButton createButton;
    private final JButton importButton;
    private final JButton editButton;
    private final JButton deleteButton;
    /**
     * Stays null until setListener is called; the on* handlers dereference it without a check.
     */
    private KeyManagerListener callbacks;
    /**
     * Assigned once by the static initializer from a class-path resource.
     */
    static Icon icon;

    public KeyManagerPanel3() {
        this.panel = new JPanel();
        this.treePanel = new ComponentTreePanel();
        this.certificateGroup = new KeyManagerTreeItem(this, null);
        this.publicKeyGroup = new KeyManagerTreeItem2(this, null);
        this.certificateNodes = new LinkedList<>();
        this.publicKeyNodes = new LinkedList<>();
        this.createButton = new JButton();
        this.importButton = new JButton();
        this.editButton = new JButton();
        this.deleteButton = new JButton();
        // Must run after every field above is assigned, because the init steps use the tree, the
        // groups and the buttons.
        initialize();
    }

    @Override
    public String getTitle() {
        return resources.getString(labels[6]);
    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    /**
     * Assert.notNull rejects null; a later call replaces the earlier listener.
     */
    public void setListener(KeyManagerListener callbacks) {
        Assert.notNull(callbacks);
        this.callbacks = callbacks;
    }

    public void clearSelection() {
        treePanel.resetSelection();
    }

    /**
     * Replaces the certificate nodes wholesale: the old nodes are removed first, then one node is
     * added per alias in the order getAliases returns them. Edit and delete are disabled
     * afterwards because the selected node may have been removed.
     */
    public void loadCertificates(CertificateMap certificates) {
        clearCertificateNodes();
        for (String alias : certificates.getAliases()) {
            CertificateItem node = new CertificateItem(alias, certificates.get(alias));
            certificateNodes.add(node);
            treePanel.addNode(certificateGroup, node);
        }
        disableActionButtons();
    }

    /**
     * Uses the same replace-all pattern as loadCertificates for the public key group; the
     * certificate group's nodes are left untouched.
     */
    public void loadPublicKeys(PublicKeyMap keys) {
        clearPublicKeyNodes();
        for (String alias : keys.getAliases()) {
            PublicKeyNode node = new PublicKeyNode(alias, keys.get(alias));
            publicKeyNodes.add(node);
            treePanel.addNode(publicKeyGroup, node);
        }
        disableActionButtons();
    }

    /**
     * Shows the component registered under the selected item's name. With no selection or with a
     * group node selected, both instanceof tests are false, so edit and delete end up disabled.
     */
    protected void onSelectionChanged(TreeSelectionEvent event) {
        ComponentTree.Item selection = treePanel.getSelectedNode();
        if (selection != null)
        {
            treePanel.showComponent(selection.getName());
        }

        boolean editable = selection instanceof CertificateItem ||
                selection instanceof PublicKeyNode;

        editButton.setEnabled(editable);
        deleteButton.setEnabled(editable);
    }

    /**
     * The create and import actions hand only this panel to the listener, through onOpen and
     * onClose respectively.
     */
    protected void onCreate() {
        callbacks.onOpen(this);
    }

    protected void onImport() {
        callbacks.onClose(this);
    }

    /**
     * Dispatches on the selected node's type. With nothing selected, or with a group selected,
     * neither branch runs and no callback fires; otherwise the node's stored alias and record are
     * passed on.
     */
    protected void onEdit() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item instanceof CertificateItem) {
            CertificateItem node = (CertificateItem) item;
            callbacks.onCertificateAdded(this, node.getAlias(), node.getRecord());
        }
        if (item instanceof PublicKeyNode) {
            PublicKeyNode node = (PublicKeyNode) item;
            callbacks.onPublicKeyAdded(this, node.getAlias(), node.getRecord());
        }
    }

    /**
     * Mirrors onEdit but reports removal. The node stays in the tree until the next load call
     * rebuilds its group.
     */
    protected void onDelete() {
        ComponentTree.Item item = treePanel.getSelectedNode();
        if (item instanceof CertificateItem) {
            CertificateItem node = (CertificateItem) item;
            callbacks.onCertificateRemoved(this, node.getAlias(), node.getRecord());
        }
        if (item instanceof PublicKeyNode) {
            PublicKeyNode node = (PublicKeyNode) item;
            callbacks.onPublicKeyRemoved(this, node.getAlias(), node.getRecord());
        }
    }

    /**
     * Order matters: the group nodes exist before layout places the tree, texts are set before
     * makeSameWidth measures the buttons, and the buttons start disabled because nothing is
     * selected yet.
     */
    private void initialize() {
        initTree();
        initLayout();
        initTexts();
        initListeners();
        disableActionButtons();
    }

    private void initTree() {
        treePanel.setShowHandles(true);
        treePanel.addNode(certificateGroup);
        treePanel.addNode(publicKeyGroup);
    }

    private void initLayout() {
        panel.setLayout(new BorderLayout(0, 0));
        // The labels entries at index 5 and 4 are BorderLayout constraints for the tree area and
        // the button row.
        panel.add(createTreePanel(), labels[5]);
        panel.add(createButtonPanel(), labels[4]);
    }

    private void initTexts() {
        createButton.setText(resources.getString(labels[1]));
        importButton.setText(resources.getString(labels[2]));
        editButton.setText(resources.getString(labels[3]));
        deleteButton.setText(resources.getString(labels[0]));
        UITools.makeSameWidth(createButton, importButton, editButton, deleteButton);
    }

    private void initListeners() {
        // KeyTreeSelectionListener sends selection changes to onSelectionChanged; each button
        // listener is given this panel as its owner.
        treePanel.addTreeSelectionListener(new KeyTreeSelectionListener(this));
        createButton.addActionListener(new KeyManagerCancelListener(this));
        importButton.addActionListener(new KeyPanelActionDelegate(this));
        editButton.addActionListener(new ButtonActionAdapter(this));
        deleteButton.addActionListener(new KeyPanelButtonAdapter(this));
    }

    /**
     * Called at start-up and after every reload, since no key node is selected at those points.
     */
    private void disableActionButtons() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private JPanel createTreePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(treePanel, labels[5]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Lays out four buttons in a MigLayout whose layout, column and row constraints come from
     * labels. Create and import share the cell constraint at index 11, and edit and delete share
     * the one at index 10.
     */
    private JPanel createButtonPanel() {
        String layout = labels[9];
        String constraints = labels[8];
        JPanel panel = new JPanel(new MigLayout(layout, constraints, labels[12]));
        panel.add(createButton, labels[11]);
        panel.add(editButton, labels[10]);
        panel.add(importButton, labels[11]);
        panel.add(deleteButton, labels[10]);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    /**
     * Removes from the tree only the nodes this panel added, then forgets them; the group node
     * itself stays.
     */
    private void clearCertificateNodes() {
        for (CertificateItem node : certificateNodes) {
            treePanel.removeNode(node);
        }
        certificateNodes.clear();
    }

    private void clearPublicKeyNodes() {
        for (PublicKeyNode node : publicKeyNodes) {
            treePanel.removeNode(node);
        }
        publicKeyNodes.clear();
    }

    /**
     * Lookup table used by index across the class for the bundle name, resource keys and layout
     * constraints; entries are built during class initialization.
     */
    private static final String[] labels = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    static {
         // Runs after labels is built, because static initializers execute in textual order.
         icon = new ImageIcon(KeyManagerPanel3.class.getResource(
                 fromXorChars(toXorChars(""))
         ), "");

    }

    // Applies the single-character XOR step of the string table decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only values shorter than two characters have their first character XORed here; longer
        // values pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 63);
        }
        return chars;
    }

    // Decodes a string table entry with a five-byte repeating XOR key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        for(int index = 0; index < length; ++index) {
            char key;
            // For example, index 6 gives 6 % 5 = 1, which selects key 5.
            switch(index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 63;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        // Interning returns the pooled instance, so equal entries share one String.
        return (new String(chars)).intern();
    }
}
