/*
 * Tree item for one public key. It shows the alias as its text and one shared icon for both the
 * collapsed and expanded states. Its panel has a single tab, titled with the alias, that holds a
 * label and a LabelField showing the key's algorithm. The constructor stores the alias and the
 * record, then builds the panel, binds the field to the shared clipboard menu and fills in the
 * text. The name reported to the tree is a fixed prefix followed by the alias.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PublicKeyNode implements ComponentTree.Item {

    /**
     * Shared by every node and loaded once when the class initializes. It decodes its path
     * directly because strings, declared later, is still null at that point: static fields
     * initialize in declaration order.
     */
    private static Icon icon = new ImageIcon(PublicKeyNode.class.getResource(decode(toChars(""))), "");
    private final String alias;
    private final PublicKeyRecord record;
    private final Resources resources;
    private final JPanel panel;
    private final JTabbedPane tabs;
    private final JLabel algorithmLabel;
    private final JTextField algorithmField;

    /**
     * Both arguments must be non-null, and every final field is assigned before initialize, which
     * uses them.
     */
    public PublicKeyNode(String alias, PublicKeyRecord record) {
        Assert.notNull(alias);
        this.alias = alias;
        Assert.notNull(record);
        this.record = record;
        this.resources = new Resources(strings[5]);
        this.panel = new JPanel();
        this.tabs = new JTabbedPane();
        this.algorithmLabel = new JLabel();
        this.algorithmField = new LabelField();
        initialize();
    }

    /**
     * Unlike getText, prefixes the alias with a fixed string from strings.
     */
    public String getName() {
        return strings[6] + alias;
    }

    public String getText() {
        return alias;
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

    public String getAlias() {
        return alias;
    }

    public PublicKeyRecord getRecord() {
        return record;
    }

    /**
     * Tabs are built before values are loaded; the clipboard binding applies to the field whatever
     * its text.
     */
    private void initialize() {
        buildTabs();
        bindClipboard();
        loadValues();
    }

    private void buildTabs() {
        panel.setLayout(new BorderLayout(0, 0));
        tabs.addTab(alias, createTextPanel());
        panel.add(tabs, strings[7]);
    }

    private void bindClipboard() {
        // Registers the field with the application-wide clipboard menu controller obtained from
        // Registry.
        Registry.getClipboardMenuController().bind(algorithmField);
    }
    
    private void loadValues() {
        algorithmLabel.setText(resources.getString(strings[0]));
        // Shows the algorithm name as reported by the key's getAlgorithm.
        algorithmField.setText(record.getKey().getAlgorithm());
    }

    private JPanel createTextPanel() {
        // MigLayout takes layout, column and row constraints, all from strings; the field gets its
        // own component constraint when added.
        JPanel panel = new JPanel(new MigLayout(strings[2],
                strings[3], strings[1]));
        panel.add(algorithmLabel);
        panel.add(algorithmField, strings[4]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * For input shorter than two characters, XORs the first character with 39; longer input is
     * returned unchanged.
     */
    private static char[] toChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 39;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five constants chosen by
     * index mod 5 (0→47, 1→81, 2→11, 3→31, 4→39, repeating) and returns the interned string.
     */
    private static String decode(char[] chars) {
        char[] decoded = chars;
        char[] buffer = decoded;
        char[] target = buffer;
        int length = target.length;
        for (int i = 0; (length = length) > i; i++) {
            target = buffer;
            int index = i;
            char value = target[index];
            switch (i % 5) {
                case 0:
                    value = (char) (value ^ 47);
                    break;
                case 1:
                    value = (char) (value ^ 81);
                    break;
                case 2:
                    value = (char) (value ^ 11);
                    break;
                case 3:
                    value = (char) (value ^ 31);
                    break;
                default:
                    value = (char) (value ^ 39);
                    break;
            }
            target[index] = value;
        }
        return new String(buffer).intern();
    }

    /**
     * Read by position above, indexes 0 to 7. It is initialized at class load after icon and
     * before any constructor runs.
     */
    private static final String[] strings = {
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))
    };
    
}
