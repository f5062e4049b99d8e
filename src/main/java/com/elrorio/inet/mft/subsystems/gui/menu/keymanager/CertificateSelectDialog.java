/*
 * Builds a modal Swing dialog where the user enters an alias and picks a certificate writer from a
 * combo box, then passes the user's choices to a listener. The constructor creates every widget
 * and then calls initialize, which installs the combo renderer, lays out a header, data and button
 * area, applies localized texts and mnemonics, and wires the listeners. Callers fill the dialog
 * through setAlias and setCertificates, then call showDialog, which does not return until the
 * modal dialog is hidden. The onAccept, onAlternate and onCancel hooks use the listener stored by
 * showDialog, so they depend on showDialog having run first.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.security.cert.Certificate;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CertificateSelectDialog {

    /**
     * Index-addressed table of resource keys, the bundle name and layout constraint strings used
     * across the class; each entry passes through toChars and then decode once, during class
     * initialization.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * The bundle name sits at index 20; as an instance field, each dialog builds its own Resources
     * before the constructor body runs, so it is ready when applyTexts is called.
     */
    final Resources resources = new Resources(strings[20]);
    /**
     * Applied in configureDialog, so the window keeps 450 by 250 pixels whatever its content
     * needs.
     */
    private static final Dimension dialogSize = new Dimension(450, 250);

    private final JDialog dialog;

    private final JLabel messageLabel;

    private final JLabel nameLabel;

    private final JTextField aliasField;

    private final JButton acceptButton;

    private final JLabel selectLabel;

    private final JComboBox certificateCombo;

    private final JButton importButton;

    private final JButton cancelButton;

    /**
     * Stays null until showDialog stores it; the on* hooks dereference it without a check.
     */
    private CertificateDialogListener listener;

    public CertificateSelectDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.messageLabel = new JLabel();
        this.nameLabel = new JLabel();
        this.aliasField = new JTextField();
        this.acceptButton = new JButton();
        this.selectLabel = new JLabel();
        this.certificateCombo = new JComboBox();
        this.importButton = new JButton();
        this.cancelButton = new JButton();

        // Must come after every widget field is assigned, because initialize lays out, labels and
        // wires those widgets.
        initialize();
    }

    public void showDialog(CertificateDialogListener listener) {
        Assert.notNull(listener);

        // Stored before setVisible because, on a modal dialog, setVisible blocks until the dialog
        // is hidden, and button handlers firing during that time need the listener.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public void setAlias(String alias) {
        aliasField.setText(alias);
    }

    /**
     * Clears the combo, then adds writers in the collection's iteration order; when
     * KeyManagerPanel.flag is nonzero the loop stops after adding the first one. An empty
     * collection leaves the combo empty.
     */
    public void setCertificates(Collection<KeyFormatWriter<Certificate>> certificates) {
        int i = KeyManagerPanel.flag;
        certificateCombo.removeAllItems();
        for (KeyFormatWriter certificate : certificates) {
            certificateCombo.addItem(certificate);
            if (i != 0)
                break;
        }
    }

    /**
     * Unchecked cast of the combo's current item; returns null when the combo is empty.
     */
    public KeyFormatWriter<Certificate> getSelectedCertificate() {
        return (KeyFormatWriter<Certificate>) certificateCombo.getSelectedItem();
    }

    public void setSelectedCertificate(KeyFormatWriter<Certificate> certificate) {
        certificateCombo.setSelectedItem(certificate);
    }

    /**
     * Resets only the alias text; the combo contents and selection are left as they are.
     */
    public void clear() {
        aliasField.setText("");
    }

    /**
     * Each of the three hooks passes this dialog to the listener so it can read the alias and
     * selection and call close.
     */
    protected void onAccept() {
        listener.onAccept(this);
    }

    protected void onAlternate() {
        listener.onAlternate(this);
    }

    protected void onCancel() {
        listener.onCancel(this);
    }

    /**
     * Order matters: the renderer is set before the combo is laid out, and configureDialog must
     * run before bindListeners because setupKeyboardShortcuts reads the content pane that
     * configureDialog installs.
     */
    private void initialize() {
        initRenderer();
        configureDialog();
        applyTexts();
        bindListeners();
    }

    private void initRenderer() {
        certificateCombo.setRenderer(new KeyListCellRenderer(this));
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // With DO_NOTHING_ON_CLOSE, the title-bar close button does not dispose the dialog itself;
        // closing is left to the window listener added in bindListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Comes after setSize because centering on the parent uses the dialog's current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(strings[12]));

        messageLabel.setText(resources.getString(strings[8]));
        nameLabel.setText(resources.getString(strings[6]));
        acceptButton.setText(resources.getString(strings[7]));
        acceptButton.setMnemonic(resources.getChar(strings[9]));
        selectLabel.setText(resources.getString(strings[4]));
        importButton.setText(resources.getString(strings[10]));
        importButton.setMnemonic(resources.getChar(strings[3]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[5]));
        // Called after the texts are set so the matched width accounts for both labels.
        UITools.makeSameWidth(importButton, cancelButton);
    }

    private void bindListeners() {
        dialog.addWindowListener(new KeyManagerWindowAdapter(this));
        acceptButton.addActionListener(new CertificateDialogAcceptListener(this));
        importButton.addActionListener(new CertificateDialogImportListener(this));
        cancelButton.addActionListener(new CertificateDialogCancelListener(this));

        // Registers the alias field with the shared clipboard menu controller.
        Registry.getClipboardMenuController().bind(aliasField);

        setupKeyboardShortcuts();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The header, data and button panels go into BorderLayout regions named by strings 0, 2
        // and 1.
        panel.add(createHeaderPanel(), strings[0]);
        panel.add(createDataPanel(), strings[2]);
        panel.add(createButtonPanel(), strings[1]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12-pixel gaps on a white background, separated from the rest by
        // an etched bottom border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout takes its layout, column and row constraints from strings 17, 16 and 13; the
        // accept button and combo get their own cell constraints.
        JPanel panel = new JPanel(new MigLayout(strings[17], strings[16], strings[13]));

        panel.add(nameLabel);
        panel.add(aliasField);
        panel.add(acceptButton, strings[15]);
        panel.add(selectLabel);
        panel.add(certificateCombo, strings[14]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares layout constraint strings[17] with the data panel, has its own column constraint
        // and no row constraints.
        JPanel panel = new JPanel(new MigLayout(strings[17], strings[21], ""));

        panel.add(importButton, strings[22]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void setupKeyboardShortcuts() {
        // Binds Enter and Escape on the content pane, under the action keys in strings 19 and 18,
        // to the Action held by importButton.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[19], importButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[18], importButton.getAction());
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        // Copies the input into a new array; when its length is below 2, chars[0] is also XORed
        // with 0x66, on top of the cycle that decode applies.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index % 5, a cycle of five keys (index 7 gives
     * 7 % 5 = 2, key 86), and returns the interned result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }

}
