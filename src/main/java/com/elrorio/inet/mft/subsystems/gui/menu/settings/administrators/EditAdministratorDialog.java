/*
 * Modal Swing dialog for editing one administrator. It holds a username field, a read-only field
 * that only setName fills, an enabled check box and a button that requests the password dialog.
 * The constructor builds and wires every component, but show must be called with an
 * AdministratorControllerListener before any handler runs, because each handler forwards to that
 * stored controller. Buttons and window closing reach onSave, onConfirm or onGenerate through
 * small listener classes, and each of these hands the dialog itself to the controller. All texts
 * and layout constraints are looked up through the strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class EditAdministratorDialog {
    /**
     * Initial size of 400 by 300 pixels, applied before centring in configureDialog.
     */
    private static final Dimension defaultSize;

    static {
        defaultSize = new Dimension(400, 300);
    }

    /**
     * Resource wrapper opened with a name from the strings table; it supplies every title, label
     * and mnemonic in setTexts.
     */
    private final Resources messages;
    private final JDialog dialog;

    private final JLabel headerLabel;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel hashLabel;
    private final JTextField hashField;
    private final JCheckBox enabledCheckBox;
    private final JButton generateButton;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set by show and null until then; onSave, onConfirm and onGenerate dereference it, so they
     * rely on show having run first.
     */
    private AdministratorControllerListener controller;

    public EditAdministratorDialog(Component component) {
        // When AbstractEvent.flowFlag is set, the shared counter AdministratorPanel.flowState is
        // read here before the components are built and written back one higher afterwards.
        int state = AdministratorPanel.flowState;
        messages = new Resources(strings[19]);
        dialog = UITools.createDialog(component);
        headerLabel = new JLabel();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        hashLabel = new JLabel();
        hashField = new JTextField();
        enabledCheckBox = new JCheckBox();
        generateButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs only after every final component field is assigned, since its steps reference all
        // of them.
        initComponents();
        if (AbstractEvent.flowFlag) {
            state++;
            AdministratorPanel.flowState = state;
        }
    }

    /**
     * Stores the controller before setVisible because the dialog is modal: setVisible blocks until
     * the dialog is hidden or disposed, and handlers that fire in the meantime need the
     * controller.
     */
    public void show(AdministratorControllerListener controller) {
        Assert.notNull(controller);

        this.controller = controller;
        dialog.setVisible(true);
    }

    /**
     * Disposes the window; a show call still blocked on the modal dialog returns once this runs.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    /**
     * Reads the second, non-editable text field, whose text only setName changes.
     */
    public String getName() {
        return hashField.getText();
    }

    public void setName(String hash) {
        hashField.setText(hash);
    }

    public boolean isEnabledSelected() {
        return enabledCheckBox.isSelected();
    }

    public void setEnabledSelected(boolean enabled) {
        enabledCheckBox.setSelected(enabled);
    }

    /**
     * Enables or greys out the check box, independent of the selected state set through
     * setEnabledSelected.
     */
    public void setEnabledControl(boolean enabled) {
        enabledCheckBox.setEnabled(enabled);
    }

    protected void onSave() {
        controller.updateAdministrator(this);
    }

    /**
     * Takes the same password-dialog path as the generate button; the cancel button is wired to
     * onConfirm instead.
     */
    protected void onCancel() {
        onGenerate();
    }

    /**
     * Reached from the cancel button and from closing the window; it tells the controller the edit
     * was cancelled but does not close the dialog itself.
     */
    protected void onConfirm() {
        controller.onEditCancel(this);
    }

    protected void onGenerate() {
        controller.showPasswordDialog(this);
    }

    /**
     * The order matters: configureDialog installs the content pane that bindListeners casts to
     * JComponent, and setTexts runs last so the buttons already carry their labels when
     * makeSameWidth matches them.
     */
    private void initComponents() {
        configureDialog();
        bindListeners();
        disableHashField();
        setTexts();
    }

    private void disableHashField() {
        hashField.setEditable(false);
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by default, so the only close handling is
        // DialogWindowListener2, which calls onConfirm.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(defaultSize);
        // Centres the dialog after setSize so the final size is used; a null parent centres it on
        // the screen.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void bindListeners() {
        dialog.addWindowListener(new DialogWindowListener2(this));
        generateButton.addActionListener(new GenerateActionListener(this));
        okButton.addActionListener(new OkActionListener3(this));
        cancelButton.addActionListener(new CancelActionListener(this));

        // Enter and Escape are bound on the content pane, each under an action name from the
        // strings table, to the Action objects the OK and cancel buttons return.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[4], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[3], cancelButton.getAction());

        // The shared clipboard menu is attached only to the username field; the read-only field
        // gets none.
        Registry.getClipboardMenuController().bind(usernameField);
    }

    private void setTexts() {
        dialog.setTitle(messages.getString(strings[16]));
        headerLabel.setText(messages.getString(strings[8]));
        usernameLabel.setText(messages.getString(strings[13]));
        hashLabel.setText(messages.getString(strings[12]));
        enabledCheckBox.setText(messages.getString(strings[11]));
        generateButton.setText(messages.getString(strings[14]));
        // Mnemonics are single characters read from the resources with getChar.
        generateButton.setMnemonic(messages.getChar(strings[9]));
        okButton.setText(messages.getString(strings[18]));
        okButton.setMnemonic(messages.getChar(strings[10]));
        cancelButton.setText(messages.getString(strings[15]));
        cancelButton.setMnemonic(messages.getChar(strings[17]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The three sections go into BorderLayout positions named by strings entries, so changing
        // those entries moves the sections.
        panel.add(createHeaderPanel(), strings[7]);
        panel.add(createFieldsPanel(), strings[6]);
        panel.add(createButtonPanel(), strings[5]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // Header is white and left-aligned with 12-pixel gaps, and a bottom etched border
        // separates it from the fields.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());
        return headerPanel;
    }

    private JPanel createFieldsPanel() {
        // Layout, column and row constraints all come from the strings table; the field rows take
        // strings[20] as their constraint and the generate button takes strings[22].
        JPanel fieldsPanel = new JPanel(new MigLayout(strings[0], strings[21], strings[23]));
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, strings[20]);
        fieldsPanel.add(hashLabel);
        fieldsPanel.add(hashField, strings[20]);
        fieldsPanel.add(enabledCheckBox, strings[20]);
        fieldsPanel.add(generateButton, strings[22]);
        fieldsPanel.setBorder(UITools.createDataBorder());
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        // Only the OK button gets a component constraint, strings[2]; cancel is added after it
        // with defaults.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[0], strings[1], ""));
        buttonPanel.add(okButton, strings[2]);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private static char[] toChars(String t) {
        char[] cs = t.toCharArray();
        if (cs.length < 2) cs[0] ^= '\'';
        return cs;
    }

    // decodes one entry of the string table
    private static String decodeStrings(char[] cs){
        for (int i = 0, length = cs.length; length > i; i++)
            cs[i] ^= switch (i%5){case 0->58;case 1->3;case 2->46;case 3->8;default->39;};
        return new String(cs).intern();
    }

    /**
     * Indexed throughout the class for resource keys, BorderLayout positions, MigLayout
     * constraints and keystroke action names.
     */
    private static final String[] strings = {decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars("")),
        decodeStrings(toChars("")), decodeStrings(toChars("")), decodeStrings(toChars(""))};
}
