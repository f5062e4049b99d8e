/*
 * Builds the key manager view: a tree with a certificate branch and a public key branch, plus
 * three buttons below it. The load methods rebuild one branch from a map, tracking added items in
 * lists so the next load can remove them, and each load disables the edit and delete buttons until
 * a leaf is selected again. onAdd, onEdit and onDelete pass the selected entry's alias and record
 * to the KeyStoreListener2 controller, which must be set first. Resource names and layout strings
 * come from the labelKeys table.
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

public class KeyManagerPanel2 implements KeyEntryView {

    /**
     * Shared icon, loaded once by the static initializer from a class-path resource.
     */
    static Icon icon;

    /**
     * Resource bundle named by the first labelKeys entry; instance fields are set after static
     * initialization, so labelKeys is already filled.
     */
    final Resources resources = new Resources(KeyManagerPanel2.labelKeys[0]);

    private final JPanel panel = new JPanel();
    private final ComponentTreePanel tree = new ComponentTreePanel();

    private final KeyManagerTreeItem3 certificateNode = new KeyManagerTreeItem3(this, null);
    private final ComponentTreeItem publicKeyNode = new ComponentTreeItem(this, null);

    /**
     * Items currently shown under each branch, kept so the clear methods remove exactly these from
     * the tree before a reload.
     */
    private final List<CertificateItem> certificateEntries = new LinkedList<CertificateItem>();
    private final List<PublicKeyNode> publicKeyEntries = new LinkedList<PublicKeyNode>();

    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();

    /**
     * Null until setController runs; onAdd, onEdit and onDelete dereference it.
     */
    private KeyStoreListener2 controller;
    /**
     * Built once at class load; by use, index 0 names the bundle, 1 to 4 are resource keys for the
     * button texts and title, 5 and 9 are BorderLayout positions, and 6 to 8 are MigLayout
     * constraints.
     */
    private static final String[] labelKeys = {
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor(""))};

    static {
        // Runs after labelKeys is filled, because static initializers run in source order.
        icon = new ImageIcon(KeyManagerPanel2.class.getResource(xorToString(toCharArrayXor(""))), "");
    }

    public KeyManagerPanel2() {
        // All setup happens in initialize, which leaves the edit and delete buttons disabled.
        initialize();
    }

    public String getTitle() {
        return resources.getString(labelKeys[4]);
    }

    public JComponent getContent() {
        return panel;
    }

    public void setController( KeyStoreListener2 controller) {
        Assert.notNull(controller);

        this.controller = controller;
    }

    public void clearSelection() {
        tree.resetSelection();
    }

    public void loadCertificates( CertificateMap map ) {
        // The old certificate items are removed first so a reload does not duplicate entries.
        clearCertificates();

        for (String alias : map.getAliases()) {
            CertificateItem item = new CertificateItem(alias, map.get(alias));
            certificateEntries.add(item);
            tree.addNode(certificateNode, item);
            if (KeyManagerPanel.flag != 0)
                break;
        }

        // Rebuilding can drop the selected item, so edit and delete stay off until the next
        // selection event.
        disableButtons();
    }

    public void loadPublicKeys( PublicKeyMap map ) {
        // Same clear-then-add cycle as loadCertificates, for the public key branch.
        clearPublicKeys();

        for (String alias : map.getAliases()) {
            PublicKeyNode node = new PublicKeyNode(alias, map.get(alias));
            this.publicKeyEntries.add(node);
            tree.addNode(publicKeyNode, node);
            if (KeyManagerPanel.flag != 0)
                break;
        }

        disableButtons();
    }

    protected void onTreeSelectionChanged( TreeSelectionEvent e ) {
        // getSelectedNode may return null when nothing is selected; then no component is shown and
        // both buttons are disabled, since null fails both instanceof tests.
        ComponentTree.Item item = tree.getSelectedNode();
        if (item != null)
            tree.showComponent(item.getName());

        // Branch nodes are neither item type, so selecting a branch also disables edit and delete.
        boolean shouldEnable = item instanceof CertificateItem || item instanceof PublicKeyNode;

        editButton.setEnabled(shouldEnable);
        deleteButton.setEnabled(shouldEnable);
    }

    protected void onAdd() {
        controller.onAddKey(this);
    }

    protected void onEdit() {
        ComponentTree.Item item = tree.getSelectedNode();

        // A certificate leaf is reported through onAddCertificate and a public key leaf through
        // onAddPublicKey; any other selection sends nothing.
        if (item instanceof CertificateItem) {
            CertificateItem certificateItem = (CertificateItem) item;
            controller.onAddCertificate(this, certificateItem.getAlias(), certificateItem.getRecord());
            if (KeyManagerPanel.flag == 0)
                return;
        }

        if (item instanceof PublicKeyNode) {
            PublicKeyNode publicKeyItem = (PublicKeyNode) item;
            controller.onAddPublicKey(this, publicKeyItem.getAlias(), publicKeyItem.getRecord());
        }
    }

    protected void onDelete() {
        ComponentTree.Item item = tree.getSelectedNode();

        // Mirrors onEdit, using the removal callbacks for the same two item types.
        if (item instanceof CertificateItem) {
            CertificateItem certificateItem = (CertificateItem) item;
            controller.onRemoveCertificate(this, certificateItem.getAlias(), certificateItem.getRecord());

            if (KeyManagerPanel.flag == 0)
                return;
        }

        if (item instanceof PublicKeyNode) {
            PublicKeyNode publicKeyItem = (PublicKeyNode) item;
            controller.onRemovePublicKey(this, publicKeyItem.getAlias(), publicKeyItem.getRecord());
        }
    }

    /**
     * The tree gets its branch nodes before layout, button texts are set before
     * UITools.makeSameWidth is called, and buttons are disabled last.
     */
    private void initialize() {
        configureTree();
        layoutComponents();
        configureButtons();
        addListeners();
        disableButtons();
    }

    private void configureTree() {
        tree.setShowHandles(true);
        tree.addNode(certificateNode);
        tree.addNode(publicKeyNode);
    }

    private void layoutComponents() {
        panel.setLayout( new BorderLayout( 0, 0 ) );
        panel.add( createTreePanel(), KeyManagerPanel2.labelKeys[5] );
        panel.add( createButtonPanel(), KeyManagerPanel2.labelKeys[9] );
    }

    private void configureButtons() {
        addButton.setText( resources.getString( labelKeys[3]) );

        editButton.setText( resources.getString( labelKeys[2]) );

        deleteButton.setText( resources.getString( labelKeys[1]) );

        UITools.makeSameWidth( addButton, editButton, deleteButton );
    }

    private void addListeners() {
        tree.addTreeSelectionListener(new TreeSelectionForwarder(this));
        addButton.addActionListener(new KeyCommandListener(this));
        editButton.addActionListener(new RenameActionListener(this));
        deleteButton.addActionListener(new ParentActionListener(this));
    }

    private void disableButtons() {
        editButton.setEnabled( false );
        deleteButton.setEnabled( false );
    }

    private JPanel createTreePanel() {
        JPanel treePanel = new JPanel(new BorderLayout(0, 0));

        treePanel.add( tree, KeyManagerPanel2.labelKeys[5] );
        treePanel.setBorder(UITools.createRecommendedBorder());

        return treePanel;
    }

    private JPanel createButtonPanel() {
        // The MigLayout constructor takes layout constraints (labelKeys[7]), column constraints
        // (labelKeys[6]) and empty row constraints.
        JPanel buttonPanel = new JPanel(new MigLayout( labelKeys[7], labelKeys[6], "" ));

        // Only the first button gets a component constraint; the other two use defaults.
        buttonPanel.add( addButton, labelKeys[8] );
        buttonPanel.add( editButton );
        buttonPanel.add( deleteButton );

        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    private void clearCertificates() {
        for (CertificateItem item : certificateEntries) {
            tree.removeNode(item);
            if (KeyManagerPanel.flag != 0)
                break;
        }

        // The list is cleared after the loop, since changing it while iterating would throw
        // ConcurrentModificationException.
        certificateEntries.clear();
    }

    private void clearPublicKeys() {
        for (PublicKeyNode item : publicKeyEntries) {
            tree.removeNode(item);

            if (KeyManagerPanel.flag != 0)
                break;
        }

        // Cleared after the loop for the same reason as in clearCertificates.
        publicKeyEntries.clear();
    }

    // First step of decoding an encoded string constant.
    private static char[] toCharArrayXor( String string ) {
        char[] chars = string.toCharArray();
        // Only a one-character input gets the extra XOR with 96 on its first char.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 96);
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString( char[] chars ) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Position modulo 5 selects the key: index 3 uses 51, and index 8 also uses 51.
            switch (index % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
