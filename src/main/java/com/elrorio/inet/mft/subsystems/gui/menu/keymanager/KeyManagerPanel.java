/*
 * Swing view that lists secret and public PGP key rings under two tree roots, next to a column of
 * buttons, and passes user requests to a KeyManagerActions handler. Callers load data through
 * setSecretKeyRings and setPublicKeyRings. Each rebuilds its own subtree and disables the buttons
 * that depend on the selection. Selection changes then enable those buttons according to the node
 * type. Button listeners call the protected on* methods, which read the selected node and pass its
 * user id with its ring or public key to the handler, so setHandler must be called before any
 * button is used.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree.Item;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyManagerPanel implements KeyEntryView {

    /**
     * Loaded once, when the class is initialized, through this class's getResource lookup.
     */
    static Icon icon=new ImageIcon(KeyManagerPanel.class.getResource(decodeString(encodeChars(""))), "");

    /**
     * Shared switch for every instance. When it is nonzero, the populate and clear loops stop
     * after their first element, and onEdit, onDelete and onExport go on to the public-key branch
     * after handling a secret node. When it is zero, the loops run in full and those methods
     * return after the secret branch.
     */
    public static int flag;



    /**
     * Index roles: 12 title key; 0 to 5 button label keys; 6, 7 and 10 MigLayout constraints; 8
     * and 9 button constraints; 11 and 13 BorderLayout positions; 14 the bundle name.
     */
    private static final String[] strings = new String[] {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    ,decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
,decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    public String getTitle() {
        return resources.getString(strings[12]);
    }

    public JComponent getContent() {
        return panel;
    }

    public void setHandler(KeyManagerActions handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void clearSelection() {
        treePanel.resetSelection();
    }
    public KeyManagerPanel() {
        initialize();
    }

    /**
     * Drops the previous secret nodes, then adds one node per map entry under the secret root, in
     * the map's key order. For example, three entries give three nodes when flag is 0, but one
     * node when flag is 1.
     */
    public void setSecretKeyRings(Map<String, PGPSecretKeyRing> userIdAndKeyMap) {

        clearSecretKeyNodes();
        int break1 = flag;
        for (String userId : userIdAndKeyMap.keySet()) {
            KeyManagerSecondaryTreeItem3 secretKeyItem = new KeyManagerSecondaryTreeItem3(userId, userIdAndKeyMap.get(userId));
            secretKeyNodes.add(secretKeyItem);
            treePanel.addNode(secretRootNode, secretKeyItem);
            if (break1 != 0)
                break;
        }
        // Rebuilding may remove the selected node, so the buttons that need a selection are
        // switched off until the next selection event.
        disableActions();
    }

    public void setPublicKeyRings(Map<String, PGPPublicKeyRing> userIdAndKeyMap) {
        clearPublicKeyNodes();
        int node2 = flag;
        for (String userId : userIdAndKeyMap.keySet()) {
            KeyManagerSecondaryTreeItem4 secretKeyItem = new KeyManagerSecondaryTreeItem4(userId, userIdAndKeyMap.get(userId));
            publicKeyNodes.add(secretKeyItem);
            treePanel.addNode(publicRootNode, secretKeyItem);
            if (node2 != 0)
                break;
        }
        disableActions();
    }

    protected void onSelectionChanged(TreeSelectionEvent e) {
        Item node = treePanel.getSelectedNode();
        if (node != null)
            treePanel.showComponent(node.getName());
        // Root nodes and an empty selection both count as no key, which leaves edit, delete and
        // export disabled.
        boolean keyNodeSelected = node instanceof KeyManagerSecondaryTreeItem3 || node instanceof KeyManagerSecondaryTreeItem4;
        editButton.setEnabled(keyNodeSelected);
        deleteButton.setEnabled(keyNodeSelected);
        // Needs a public-key node plus at least one loaded secret ring. For example, with a public
        // node selected and no secret rings, the button stays disabled.
        exportPublicButton.setEnabled(node instanceof KeyManagerSecondaryTreeItem4 && !secretKeyNodes.isEmpty());
        exportButton.setEnabled(keyNodeSelected);
    }

    protected void onAddSecretKey() {
        handler.onCreate(this);
    }

    protected void onAddPublicKey() {
        handler.onImport(this);
    }

    /**
     * Picks the handler call by node type. With no selection or a root selected, neither branch
     * runs and nothing happens.
     */
    protected void onEdit() {
        Item node = treePanel.getSelectedNode();
        if (node instanceof KeyManagerSecondaryTreeItem3) {
            KeyManagerSecondaryTreeItem3 secretKeyItem = (KeyManagerSecondaryTreeItem3) node;
            handler.editSecretKeyRing(this, secretKeyItem.getUserId(), secretKeyItem.getKeyRing());
            int node3= flag;
            if (node3 == 0) {
                return;
            }
        }
        if (node instanceof KeyManagerSecondaryTreeItem4) {
            KeyManagerSecondaryTreeItem4 publicKeyItem = (KeyManagerSecondaryTreeItem4) node;
            handler.editPublicKeyRing(this, publicKeyItem.getUserId(), publicKeyItem.getKeyRing());
        }
    }

    protected void onDelete() {
        Item node = treePanel.getSelectedNode();
        if (node instanceof KeyManagerSecondaryTreeItem3) {
            KeyManagerSecondaryTreeItem3 secretKeyItem = (KeyManagerSecondaryTreeItem3) node;
            handler.deleteSecretKeyRing(this, secretKeyItem.getUserId(), secretKeyItem.getKeyRing());
            int actions = flag;
            if (actions == 0) {
                return;
            }
        }
        if (node instanceof KeyManagerSecondaryTreeItem4) {
            KeyManagerSecondaryTreeItem4 publicKeyItem = (KeyManagerSecondaryTreeItem4) node;
            handler.deletePublicKeyRing(this, publicKeyItem.getUserId(), publicKeyItem.getKeyRing());
        }
    }

    /**
     * BouncyCastle's getPublicKey on a ring returns its master key, and that key is what the
     * handler receives here.
     */
    protected void onExportPublicKey() {
        Item node = treePanel.getSelectedNode();
        if (node instanceof KeyManagerSecondaryTreeItem4) {
            KeyManagerSecondaryTreeItem4 publicKeyItem = (KeyManagerSecondaryTreeItem4) node;
            handler.editPublicKey(this, publicKeyItem.getUserId(), publicKeyItem.getKeyRing().getPublicKey());
        }
    }

    /**
     * Both node types go to the handler's deletePublicKey with the user id and the master public
     * key of the selected ring.
     */
    protected void onExport() {
        Item node = treePanel.getSelectedNode();
        if (node instanceof KeyManagerSecondaryTreeItem3) {
            KeyManagerSecondaryTreeItem3 secretKeyItem = (KeyManagerSecondaryTreeItem3) node;
            handler.deletePublicKey(this, secretKeyItem.getUserId(), secretKeyItem.getKeyRing().getPublicKey());
            int secretNode = flag;
            if (secretNode == 0) {
                return;
            }
        }
        if (node instanceof KeyManagerSecondaryTreeItem4) {
            KeyManagerSecondaryTreeItem4 publicKeyItem = (KeyManagerSecondaryTreeItem4) node;
            handler.deletePublicKey(this, publicKeyItem.getUserId(), publicKeyItem.getKeyRing().getPublicKey());
        }
    }

    /**
     * The roots must exist before layout, and the labels must be set before sizing. Disabling
     * comes last, so only the two add buttons start out enabled.
     */
    private void initialize() {
        initTree();
        initLayout();
        initButtons();
        initListeners();
        disableActions();
    }


    private void initTree() {
        treePanel.setShowHandles(true);
        treePanel.addNode(secretRootNode);
        treePanel.addNode(publicRootNode);
    }
    private void initLayout() {
        panel.setLayout(new BorderLayout(0, 0));
        // The tree pane and the button panel are placed by the BorderLayout positions held in
        // strings[11] and strings[13].
        panel.add(createTreePane(), strings[11]);
        panel.add(createButtonPanel(), strings[13]);
    }

    private void initButtons() {
        secretAddButton.setText(resources.getString(strings[5]));
        publicAddButton.setText(resources.getString(strings[3]));
        editButton.setText(resources.getString(strings[0]));
        deleteButton.setText(resources.getString(strings[4]));
        exportPublicButton.setText(resources.getString(strings[1]));
        exportButton.setText(resources.getString(strings[2]));
        // Runs after every label is set, because the shared width comes from the widest label.
        UITools.makeSameWidth(secretAddButton, publicAddButton, editButton, deleteButton, exportPublicButton, exportButton);
    }

    /**
     * Each listener gets this panel so it can call back into it. The tree selection handler drives
     * onSelectionChanged.
     */
    private void initListeners() {
        treePanel.addTreeSelectionListener(new TreeSelectionHandler(this));
        secretAddButton.addActionListener(new PresenterCallbackListener(this));
        publicAddButton.addActionListener(new PublicAddActionListener(this));
        editButton.addActionListener(new ExecuteActionListener(this));
        deleteButton.addActionListener(new ClearActionListener(this));
        exportPublicButton.addActionListener(new ConfirmActionListener2(this));
        exportButton.addActionListener(new DeleteActionListener2(this));
    }

    private void disableActions() {
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        exportPublicButton.setEnabled(false);
        exportButton.setEnabled(false);
    }

    /**
     * The local variable shadows the field, so the qualified KeyManagerPanel.this.treePanel is
     * needed to reach the ComponentTreePanel field.
     */
    private JPanel createTreePane() {
        JPanel treePanel = new JPanel(new BorderLayout(0, 0));
        treePanel.add(KeyManagerPanel.this.treePanel, strings[11]);
        treePanel.setBorder(UITools.createRecommendedBorder());

        return treePanel;
    }

    /**
     * Buttons go in as two groups of three: secret-add, edit and export-public, then public-add,
     * delete and export. The first and last of each group get extra constraints from strings[9]
     * and strings[8].
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[10], strings[7], strings[6]));
        buttonPanel.add(secretAddButton, strings[9]);
        buttonPanel.add(editButton);
        buttonPanel.add(exportPublicButton, strings[8]);
        buttonPanel.add(publicAddButton, strings[9]);
        buttonPanel.add(deleteButton);
        buttonPanel.add(exportButton, strings[8]);
        buttonPanel.setBorder(UITools.createButtonsBorder());
        return buttonPanel;
    }

    /**
     * Removes the tracked nodes from the tree, then empties the list. When flag is nonzero, only
     * the first node is removed from the tree, but the list is still cleared entirely.
     */
    private void clearSecretKeyNodes() {
        int node1= flag;
        for (KeyManagerSecondaryTreeItem3 node : secretKeyNodes) {
            treePanel.removeNode(node);
            if (node1 != 0)
                break;
        }
        secretKeyNodes.clear();
    }

    /**
     * Same steps as clearSecretKeyNodes, applied to the public-key nodes.
     */
    private void clearPublicKeyNodes() {
        int node= flag;
        for (KeyManagerSecondaryTreeItem4 node2 : publicKeyNodes) {
            treePanel.removeNode(node2);
            if (node != 0)
                break;
        }
        publicKeyNodes.clear();
    }


    /**
     * Instance field initializers run before the constructor body, so the bundle is ready by the
     * time initialize reads labels from it.
     */
    final Resources resources = new Resources(strings[14]);

    private final JPanel panel = new JPanel();
    private final ComponentTreePanel treePanel = new ComponentTreePanel();
    /**
     * Root nodes are created with this panel and a null second argument. initTree adds them to the
     * tree, and the ring setters attach children under them.
     */
    private final KeyManagerSecondaryTreeItem secretRootNode = new KeyManagerSecondaryTreeItem(this, null);
    private final KeyManagerTreeItem4 publicRootNode = new KeyManagerTreeItem4(this, null);
    /**
     * Track the nodes added under each root, so the clear methods can remove them from the tree
     * again.
     */
    private final List<KeyManagerSecondaryTreeItem3> secretKeyNodes = new LinkedList<KeyManagerSecondaryTreeItem3>();
    private final List<KeyManagerSecondaryTreeItem4> publicKeyNodes = new LinkedList<KeyManagerSecondaryTreeItem4>();
    private final JButton secretAddButton = new JButton();
    private final JButton publicAddButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton exportPublicButton = new JButton();
    private final JButton exportButton = new JButton();
    /**
     * Stays null until setHandler, which rejects null through Assert.notNull.
     */
    private KeyManagerActions handler;

    /**
     * A one-char input has its first char XORed with 4. Longer inputs are returned unchanged.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Same scheme as in KeyErrorDialog, but with this class's own five XOR keys, cycling on i % 5.
     * The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 42;
                    break;
                case 1:
                    chars[i] ^= 22;
                    break;
                case 2:
                    chars[i] ^= 117;
                    break;
                case 3:
                    chars[i] ^= 9;
                    break;
                default:
                    chars[i] ^= 4;
            }
        }
        return new String(chars).intern();
    }
}
