/*
 * Builds a modal dialog for one entry, with a user combo, an access combo and a checkbox above OK
 * and Cancel buttons. The constructor creates the widgets and then sets up the renderer, layout,
 * texts and listeners. Callers fill the combos through the setters and then call showDialog, which
 * stores the ToolbarListener and blocks while the dialog is visible. The OK and Cancel buttons
 * route through onOk and onCancel to that listener with the panel as argument. Nothing in the
 * panel disposes the dialog except close.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class EntryFormPanel {

    /**
     * A fixed size that initDialog applies, so the dialog is not packed to fit its content.
     */
    private final static Dimension dialogSize;

    static {
        dialogSize = new Dimension(350, 280);
    }

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel userLabel;
    private final JComboBox userCombo;
    private final JLabel accessLabel;
    private final JComboBox accessCombo;
    private final JCheckBox checkBox;
    /**
     * Instance field initializers run before the constructor body, so the bundle is ready when
     * initialize sets the texts.
     */
    final Resources resources = new Resources(EntryFormPanel.strings[6]);
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Set only by showDialog, and onOk and onCancel dereference it, so neither may run before
     * showDialog.
     */
    private ToolbarListener listener;

    public EntryFormPanel(Component owner) {
        dialog = UITools.createDialog(owner);
        headerLabel = new JLabel();
        userLabel = new JLabel();
        userCombo = new JComboBox();
        accessLabel = new JLabel();
        accessCombo = new JComboBox();
        checkBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        initialize();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Because the dialog is modal, setVisible blocks until close disposes it, so the listener's
     * callbacks run from inside this call.
     */
    public void showDialog(ToolbarListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    /**
     * Clears the combo, then adds names in the collection's iteration order; with an empty
     * collection getSelectedUser returns null.
     */
    public void setUserNames(Collection<String> userNames) {
        int skipFlag = FileDescriptorPanel.skipFlag;
        userCombo.removeAllItems();
        for (String userName : userNames) {
            userCombo.addItem(userName);
            if (skipFlag != 0) {
                break;
            }
        }
    }

    /**
     * The cast holds because setUserNames adds only strings; a non-editable JComboBox ignores
     * setSelectedUser for a name not in its list.
     */
    public String getSelectedUser() {
        return (String)userCombo.getSelectedItem();
    }

    public void setSelectedUser(String user) {
        userCombo.setSelectedItem(user);
    }

    /**
     * Uses the same clear-then-add pattern as setUserNames, in array order; a null array throws
     * NullPointerException when length is read.
     */
    public void setAccesses(DataLossPrevention.Access[] accesses) {
        int skipFlag = FileDescriptorPanel.skipFlag;
        accessCombo.removeAllItems();
        DataLossPrevention.Access[] items = accesses;
        int length = items.length;
        int index = 0;
        while (index < length) {
            DataLossPrevention.Access access = items[index];
            accessCombo.addItem(access);
            index++;
            if (skipFlag != 0) {
                break;
            }
        }
    }

    public DataLossPrevention.Access getSelectedAccess() {
        return (DataLossPrevention.Access)accessCombo.getSelectedItem();
    }

    public void setSelectedAccess(DataLossPrevention.Access access) {
        accessCombo.setSelectedItem(access);
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public void setChecked(boolean checked) {
        checkBox.setSelected(checked);
    }

    public void check() {
        checkBox.setSelected(true);
    }

    protected void onOk() {
        listener.onAccept(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Listeners come last because setupStrokes binds keys on the content pane, which initDialog
     * replaces.
     */
    private void initialize() {
        initAccessRenderer();
        initDialog();
        initTexts();
        initListeners();
    }

    private void initAccessRenderer() {
        accessCombo.setRenderer(new ResourceCellRenderer(this));
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // The window's close button does nothing by itself; only the window listener added in
        // initListeners reacts to it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modality is what makes showDialog block until close is called.
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Centres the dialog over its parent; a null parent centres it on the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void initTexts() {
        String[] keys = EntryFormPanel.strings;
        dialog.setTitle(resources.getString(keys[17]));
        headerLabel.setText(resources.getString(keys[11]));
        userLabel.setText(resources.getString(keys[12]));
        accessLabel.setText(resources.getString(keys[16]));
        checkBox.setText(resources.getString(keys[14]));
        okButton.setText(resources.getString(keys[19]));
        okButton.setMnemonic(resources.getChar(keys[15]));
        cancelButton.setText(resources.getString(keys[13]));
        cancelButton.setMnemonic(resources.getChar(keys[18]));
        // Widths are equalised after the texts are set, because each button's width depends on its
        // label.
        UITools.makeSameWidth(new JButton[] { okButton, cancelButton });
    }

    private void initListeners() {
        dialog.addWindowListener(new EntryFormCloseAdapter(this));
        okButton.addActionListener(new OkActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        setupStrokes();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createHeaderPanel(), strings[22]);
        panel.add(createFormPanel(), strings[20]);
        panel.add(createButtonPanel(), strings[21]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // A left-aligned flow with 12-pixel gaps on both axes pads the header label on a white
        // strip.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[3], strings[1]));
        panel.add(userLabel);
        panel.add(userCombo, strings[2]);
        panel.add(accessLabel);
        panel.add(accessCombo, strings[5]);
        panel.add(checkBox, strings[4]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[10], ""));
        panel.add(okButton, strings[9]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupStrokes() {
        String[] keys = EntryFormPanel.strings;
        // Key codes 10 and 27 are KeyEvent.VK_ENTER and KeyEvent.VK_ESCAPE, so Enter and Escape
        // are bound on the content pane to the OK and Cancel button actions.
        UITools.setupStroke((JComponent)dialog.getContentPane(), 10, keys[7], okButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), 27, keys[8], cancelButton.getAction());
    }

    /**
     * Text keys and layout constraints, indexed by position throughout the class; the table is
     * built when the class initializes, before any instance reads it through resources or
     * initTexts.
     */
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    // Decodes the encoded string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char xorChar = chars[i];
            int key;
            // The key cycles every five characters, so positions 0, 5 and 10 share one key, and
            // position 6 uses the same key as position 1.
            switch (i % 5) {
            case 0:
                key = 123;
                break;
            case 1:
                key = 46;
                break;
            case 2:
                key = 100;
                break;
            case 3:
                key = 51;
                break;
            default:
                key = 80;
                break;
            }
            chars[i] = (char) (xorChar ^ key);
        }
        // Interning makes equal results share a single instance.
        return new String(chars).intern();
    }
}
