/*
 * Tree item that shows one PGP secret key ring as a detail panel with a single tab titled by its
 * user id. The constructor creates every label and read-only LabelField, then init lays them out
 * in a MigLayout grid, binds the shared clipboard menu to each field and fills in the texts.
 * Layout constraints, resource keys, the bundle name, logger texts and the tree-name prefix all
 * come from the static strings table, which decode builds when the class initializes; the int
 * constants index into it. Only the algorithm and fingerprint fields show data from the key ring.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyManagerSecondaryTreeItem3 implements ComponentTree.Item {


    /**
     * Shared by every instance and assigned once, in the static block at the end of the class.
     */
    private static Icon icon;

    /**
     * Serves as the tab title and the tree text, and is the suffix of getName.
     */
    private final String userId;
    private final PGPSecretKeyRing keyRing;
    private final Resources resources;
    private final JPanel panel;
    private final JTabbedPane tabbedPane;
    private final JLabel algorithmLabel;
    private final JTextField algorithmField;
    private final JLabel keyIdLabel;
    private final JTextField keyIdField;
    private final JLabel creationLabel;
    private final JTextField creationField;
    private final JLabel usageLabel;
    private final JTextField usageField;
    private final JLabel lengthLabel;
    private final JTextField lengthField;
    private final JLabel fingerprintLabel;
    private final JTextField fingerprintField;

    public KeyManagerSecondaryTreeItem3(String userId, PGPSecretKeyRing keyRing) {
        Assert.notNull(userId);
        this.userId = userId;
        Assert.notNull(keyRing);
        this.keyRing = keyRing;
        // The bundle name is the entry at strings[BUNDLE], index 15.
        resources = new Resources(strings[BUNDLE]);
        panel = new JPanel();
        tabbedPane = new JTabbedPane();
        algorithmLabel = new JLabel();
        algorithmField = new LabelField();
        keyIdLabel = new JLabel();
        keyIdField = new LabelField();
        creationLabel = new JLabel();
        creationField = new LabelField();
        usageLabel = new JLabel();
        usageField = new LabelField();
        lengthLabel = new JLabel();
        lengthField = new LabelField();
        fingerprintLabel = new JLabel();
        fingerprintField = new LabelField();
        // Must run last, because buildPanel adds every label and field to a container and all of
        // them have to exist by then.
        init();
    }

    public String getName() {
        // The result is the prefix at index 14 followed directly by the user id.
        return strings[NAME_PREFIX] + userId;
    }

    public String getText() {
        return userId;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getExpandedIcon() {
        return icon;
    }

    public JComponent asJComponent() {
        return panel;
    }

    public String getUserId() {
        return userId;
    }

    public PGPSecretKeyRing getKeyRing() {
        return keyRing;
    }

    /**
     * Build the tabbed panel, bind clipboard menus and fill in the fields.
     */
    private void init() {
        buildTab();
        bindClipboard();
        populateFields();
    }


    private void bindClipboard() {
        // Each of the six fields is bound to the one clipboard menu controller that Registry
        // returns.
        Registry.getClipboardMenuController().bind(algorithmField);
        Registry.getClipboardMenuController().bind(keyIdField);
        Registry.getClipboardMenuController().bind(creationField);
        Registry.getClipboardMenuController().bind(usageField);
        Registry.getClipboardMenuController().bind(lengthField);
        Registry.getClipboardMenuController().bind(fingerprintField);
    }

    /**
     * Build a basic tabbed panel containing one named tab.
     */
    private void buildTab() {
        // This outer BorderLayout holds only the tabbed pane; its placement constraint is
        // strings[TAB_POSITION], index 2.
        panel.setLayout(new BorderLayout(0, 0));
        // The tab content is built here, so it exists before populateFields writes any text.
        tabbedPane.addTab(userId, buildPanel());
        panel.add(tabbedPane, strings[TAB_POSITION]);
    }

    /**
     * Fill labels and fields with resource texts and key data.
     */
    private void populateFields() {
        algorithmLabel.setText(resources.getString(strings[ALGORITHM]));
        // Empty when the lookup in getAlgorithm fails.
        algorithmField.setText(getAlgorithm());
        keyIdLabel.setText(resources.getString(strings[KEY_ID]));
        // The key id, creation, usage and length fields all receive the same resource text, looked
        // up through strings[FIELD_VALUE] (index 9).
        keyIdField.setText(resources.getString(strings[FIELD_VALUE]));
        creationLabel.setText(resources.getString(strings[CREATION]));
        creationField.setText(resources.getString(strings[FIELD_VALUE]));
        usageLabel.setText(resources.getString(strings[USAGE]));
        usageField.setText(resources.getString(strings[FIELD_VALUE]));
        lengthLabel.setText(resources.getString(strings[LENGTH]));
        lengthField.setText(resources.getString(strings[FIELD_VALUE]));
        fingerprintLabel.setText(resources.getString(strings[FINGERPRINT]));
        // The fingerprint bytes come from the ring's master public key and are joined by
        // HexFormat.formatData with a single-space separator.
        fingerprintField.setText(HexFormat.formatData(keyRing.getPublicKey().getFingerprint(), " "));
    }

    /**
     * Build panel for the tab.
     *
     * @return - panel
     */
    private JPanel buildPanel() {
        // This local panel shadows the field of the same name; it becomes the tab content.
        // MigLayout takes layout, column and row constraints in that order, here indexes 5, 4 and
        // 6.
        JPanel panel = new JPanel(new MigLayout(strings[LAYOUT], strings[COLUMNS], strings[ROWS]));
        // tab fields
        panel.add(algorithmLabel);
        // Each label is added bare and its field follows with the constraint at strings[CONTROL]
        // (index 3), in the same order as bindClipboard.
        panel.add(algorithmField, strings[CONTROL]);
        panel.add(keyIdLabel);
        panel.add(keyIdField, strings[CONTROL]);
        panel.add(creationLabel);
        panel.add(creationField, strings[CONTROL]);
        panel.add(usageLabel);
        panel.add(usageField, strings[CONTROL]);
        panel.add(lengthLabel);
        panel.add(lengthField, strings[CONTROL]);
        panel.add(fingerprintLabel);
        panel.add(fingerprintField, strings[CONTROL]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private String getAlgorithm() {
        try {
            // Any exception, runtime ones included, is logged at WARNING under the logger named by
            // strings[0] with message strings[1], and the method then returns an empty string.
            return keyRing.getPublicKey().getKey(algorithmKeyId).getAlgorithm();
        } catch (Exception e) {
            Logger.getLogger(strings[LOGGER]).log(Level.WARNING, strings[ALGORITHM_WARNING], e);
        }
        return "";
    }

    // XOR each char with a rotating five-char key
    private static String decode(char[] literal) {
        // Works in place on the given array. The key is chosen by position: for example, index 7
        // gives 7 % 5 = 2 and uses the case-2 value.
        for (int i = 0; i < literal.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 50;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same index twice restores
            // the character.
            literal[i] = (char) (literal[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(literal).intern();
    }


    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        // For a one-character input, that character is XORed with 50 here and then again with the
        // index-0 key in decode.
        if(chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 50);
        }
        return chars;
    }

    /**
     * Initialized before strings because static fields initialize in source order; it is read only
     * by getAlgorithm.
     */
    private static final String algorithmKeyId = decode(toChars(""));

    /**
     * Holds 16 entries, indexes 0 to 15, matched one-to-one by the constants below. Adding an
     * entry means adding a constant and keeping both orders in step.
     */
    private static final String[] strings =
            new String[]{decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))};
    /**
     * These are compile-time constants, so they are valid wherever they are used, even though they
     * are declared after the code that reads them.
     */
    private static final int LOGGER = 0;
    private static final int ALGORITHM_WARNING = 1;
    private static final int TAB_POSITION = 2;
    private static final int CONTROL = 3;
    private static final int COLUMNS = 4;
    private static final int LAYOUT = 5;
    private static final int ROWS = 6;
    private static final int USAGE = 7;
    private static final int LENGTH = 8;
    private static final int FIELD_VALUE = 9;
    private static final int KEY_ID = 10;
    private static final int CREATION = 11;
    private static final int ALGORITHM = 12;
    private static final int FINGERPRINT = 13;
    private static final int NAME_PREFIX = 14;
    private static final int BUNDLE = 15;

    static {
        // Runs after strings is built, because static initializers run in source order. The
        // resource path is resolved relative to KeyManagerSecondaryTreeItem4's package, which is
        // this same package.
        icon = new ImageIcon(KeyManagerSecondaryTreeItem4.class.getResource(decode(toChars(""))), "");
    }


}
