/*
 * Builds a modal Swing dialog with a name field and a browse button, a password field, a
 * confirmation field, and OK and Cancel buttons. The constructor creates every component once and
 * then lays them out, labels them and wires listeners, in that order. A caller passes a
 * KeyDialogListener to show, which blocks while the dialog is open; onOk, onCancel and onBrowse
 * each hand this dialog to one listener method, which can read or reset the fields and then call
 * close. Texts, mnemonics, layout constraints and the resource bundle name come from a static
 * string table looked up by index.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog with name, password and confirmation fields and a browse button.
 */
public class KeyEntryDialog {

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JTextField confirmField;
    private final JButton okButton;
    private final JButton cancelButton;

    private final Resources resources = new Resources(encodedStrings[5]);

    /**
     * Stays null until show is called; onOk, onCancel and onBrowse dereference it, so they must
     * fire only after show.
     */
    private KeyDialogListener listener;

    /**
     * Shared by all instances; configureDialog applies this fixed 450 by 280 size rather than
     * sizing the window to its content.
     */
    private final static Dimension dialogSize = new Dimension(450, 280);

    /**
     * Creates the dialog.
     * @param parent the parent component
     */
    public KeyEntryDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        browseButton = new JButton();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
    }

    /**
     * Shows the dialog.
     * @param listener the dialog callback handler
     */
    public void show(KeyDialogListener listener) {
        // The listener is stored before setVisible because, for a modal dialog, setVisible(true)
        // returns only once the dialog is hidden or disposed, and the button handlers that call
        // the listener run during that wait.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Closes (disposes) the dialog.
     */
    public void close() {
        // Since show blocks until the dialog goes away, calling close from a listener callback is
        // what lets the show call return.
        dialog.dispose();
    }

    /**
     * Gets the underlying dialog component.
     * @return the JDialog instance
     */
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Gets the current name from the input field.
     * @return the name
     */
    public String getName() {
        return nameField.getText();
    }

    /**
     * Sets the name in the input field.
     * @param name the name to set
     */
    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Gets the current password from the input field.
     * @return the password
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    /**
     * Sets the password in the input field.
     * @param password the password to set
     */
    public void setPassword(String password) {
        passwordField.setText(password);
    }

    /**
     * Gets the confirm text from the confirmation field.
     * @return the confirm text
     */
    public String getConfirm() {
        return confirmField.getText();
    }

    /**
     * Sets the confirm text in the confirmation field.
     * @param confirm the confirm text to set
     */
    public void setConfirm(String confirm) {
        confirmField.setText(confirm);
    }

    /**
     * Clears all input fields.
     */
    public void clearFields() {
        nameField.setText("");
        passwordField.setText("");
        confirmField.setText("");
    }

    /**
     * Together with onCancel and onBrowse below, this maps OK to listener.onAccept, Cancel to
     * onDecline and browse to onRemove, each passing this dialog so the listener can read its
     * fields.
     */
    protected void onOk() {
        listener.onAccept(this);
    }

    protected void onCancel() {
        listener.onDecline(this);
    }

    protected void onBrowse() {
        listener.onRemove(this);
    }

    private void initialize() {
        // configureDialog must come first: it installs the JPanel from createContentPane that
        // setupKeyStrokes, reached through addListeners, later casts to JComponent;
        // configureLabels also fills the button texts before makeSameWidth is called on them.
        configureDialog();
        configureLabels();
        addListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the title-bar close button does not dispose
        // the dialog itself; the window listener added in addListeners receives the closing event
        // instead.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize, because setLocationRelativeTo places the window using its current
        // size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void configureLabels() {
        // Every title, label text and mnemonic is fetched from resources with a key taken from
        // encodedStrings, so editing or reordering the table changes which lookup each control
        // uses.
        dialog.setTitle(resources.getString(encodedStrings[22]));
        headerLabel.setText(resources.getString(encodedStrings[19]));
        nameLabel.setText(resources.getString(encodedStrings[23]));
        passwordLabel.setText(resources.getString(encodedStrings[20]));
        confirmLabel.setText(resources.getString(encodedStrings[15]));
        browseButton.setText(resources.getString(encodedStrings[18]));
        browseButton.setMnemonic(resources.getChar(encodedStrings[16]));
        okButton.setText(resources.getString(encodedStrings[21]));
        okButton.setMnemonic(resources.getChar(encodedStrings[13]));
        cancelButton.setText(resources.getString(encodedStrings[14]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[17]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void addListeners() {
        dialog.addWindowListener(new WindowCloseAdapter(this));
        browseButton.addActionListener(new PresenterActionAdapterE(this));
        okButton.addActionListener(new PresenterActionAdapterI(this));
        cancelButton.addActionListener(new PresenterActionAdapter(this));
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmField);
        setupKeyStrokes();
    }

    private JComponent createContentPane() {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        // The header, form and button panels go into the zero-gap BorderLayout with region
        // constraints taken from table entries 9, 8 and 10.
        content.add(createHeaderPanel(), encodedStrings[9]);
        content.add(createFormPanel(), encodedStrings[8]);
        content.add(createButtonPanel(), encodedStrings[10]);
        return content;
    }

    private JPanel createHeaderPanel() {
        // Alignment 0 is FlowLayout.LEFT, with 12-pixel horizontal and vertical gaps around the
        // header label.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order, here entries 3, 1 and
        // 0; the name field gets no component constraint, the browse button uses entry 4, and the
        // password and confirmation fields both use entry 2.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[3], encodedStrings[1], encodedStrings[0]));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.add(browseButton, encodedStrings[4]);
        panel.add(passwordLabel);
        panel.add(passwordField, encodedStrings[2]);
        panel.add(confirmLabel);
        panel.add(confirmField, encodedStrings[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Shares layout constraint entry 3 with the form panel, uses entry 7 for columns and
        // leaves the rows unconstrained; only OK gets a component constraint, entry 6.
        JPanel panel = new JPanel(new MigLayout(encodedStrings[3], encodedStrings[7], ""));
        panel.add(okButton, encodedStrings[6]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupKeyStrokes() {
        // Strokes 10 and 27 are both registered on the content pane with the OK button's
        // getAction() result and named by entries 11 and 12.
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10,
                encodedStrings[11], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27,
                encodedStrings[12], okButton.getAction());
    }

    /**
     * When the input has fewer than two characters, its first character is XORed with 0x12 before
     * decodeString applies its own key; longer inputs come back as plain char arrays.
     */
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x12);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 44, 95, 110, 107, then
     * 18. Index 7, for example, gives 7 % 5 = 2 and key 110. A one-character input thus gets 0x12
     * and then 44, a combined XOR of 0x3E. The buffer passed in is changed, not copied, and the
     * result is interned so equal entries share one String.
     */
    private static String decodeString(char[] buffer) {
        int len = buffer.length;
        char[] chars = buffer;
        for (int i = 0; len > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 44;
                    break;
                }
                case 1: {
                    key = 95;
                    break;
                }
                case 2: {
                    key = 110;
                    break;
                }
                case 3: {
                    key = 107;
                    break;
                }
                default: {
                    key = 18;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled once during class initialization by passing each literal through toXorBuffer and then
     * decodeString; the rest of the class picks entries only by index, so reordering them changes
     * which resource key, constraint or stroke name each use receives.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorBuffer("")),  // 0
            decodeString(toXorBuffer("")),  // 1
            decodeString(toXorBuffer("")),  // 2
            decodeString(toXorBuffer("")),  // 3
            decodeString(toXorBuffer("")),  // 4
            decodeString(toXorBuffer("")),  // 5
            decodeString(toXorBuffer("")),  // 6
            decodeString(toXorBuffer("")),  // 7
            decodeString(toXorBuffer("")),  // 8
            decodeString(toXorBuffer("")),  // 9
            decodeString(toXorBuffer("")),  // 10
            decodeString(toXorBuffer("")),  // 11
            decodeString(toXorBuffer("")),  // 12
            decodeString(toXorBuffer("")),  // 13
            decodeString(toXorBuffer("")), // 14
            decodeString(toXorBuffer("")),  // 15
            decodeString(toXorBuffer("")),  // 16
            decodeString(toXorBuffer("")),  // 17
            decodeString(toXorBuffer("")),  // 18
            decodeString(toXorBuffer("")),  // 19
            decodeString(toXorBuffer("")), // 20
            decodeString(toXorBuffer("")),  // 21
            decodeString(toXorBuffer("")),  // 22
            decodeString(toXorBuffer("")),  // 23
    };
}
