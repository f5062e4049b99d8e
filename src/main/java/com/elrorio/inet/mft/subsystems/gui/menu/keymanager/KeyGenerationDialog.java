/*
 * Builds a modal Swing form for key-generation input: name, algorithm, key size, validity in days,
 * and subject fields such as organization, city, country and email. The constructor creates every
 * widget and then calls initialize, which lays out the content pane, applies texts from Resources
 * and wires the listeners and keyboard shortcuts. A caller fills the combos and fields through the
 * setters and then calls show with a KeyStoreCallback. Because the dialog is modal, show blocks
 * until the window is hidden or disposed. The OK, Cancel and window-closing listeners each receive
 * this dialog. onConfirm and onCancel forward to the callback's onAccept and onReject, and the
 * callback reads the user's values through the getters.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationDialog {

    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel algorithmLabel;
    private final JComboBox algorithmCombo;
    private final JLabel keySizeLabel;
    private final JComboBox keySizeCombo;
    private final JLabel validityLabel;
    private final IntegerSpinner validitySpinner;
    private final JLabel validityHintLabel;
    private final JLabel organizationLabel;
    private final JTextField organizationField;
    private final JLabel organizationUnitLabel;
    private final JTextField organizationUnitField;
    private final JLabel cityLabel;
    private final JTextField cityField;
    private final JLabel stateLabel;
    private final JTextField stateField;
    private final JLabel countryLabel;
    private final JTextField countryField;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set only by show; onConfirm and onCancel dereference it, so neither may run before show has
     * been called.
     */
    private KeyStoreCallback presenter;

    /**
     * Created first in the constructor, because applyTexts reads every label, title and mnemonic
     * through it.
     */
    private final Resources resources;

    /**
     * Fixed window size of 400 by 500 pixels, applied in configureDialog.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 500);
    /**
     * Equals 86,400,000. The multiplication happens in int arithmetic, and the result stays below
     * 2^31, so it does not overflow before being widened to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Table of 31 strings, indexes 0 to 30, filled at class load. They serve as resource keys,
     * MigLayout and BorderLayout constraints, and action names for the keyboard shortcuts.
     */
    private static final String[] encodedStrings = {
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate("")), decodeString(obfuscate("")), decodeString(obfuscate("")),
            decodeString(obfuscate(""))
    };

    public KeyGenerationDialog(Component dialogContext) {

        // Index 30 names the bundle. It has to be loaded before initialize runs applyTexts.
        resources = new Resources(encodedStrings[30]);

        dialog = UITools.createDialog(dialogContext);
        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        keySizeLabel = new JLabel();
        keySizeCombo = new JComboBox();
        algorithmLabel = new JLabel();
        algorithmCombo = new JComboBox();
        validityLabel = new JLabel();
        validitySpinner = new IntegerSpinner(1L, 10000L, 10L);
        validityHintLabel = new JLabel();
        organizationLabel = new JLabel();
        organizationField = new JTextField();
        organizationUnitLabel = new JLabel();
        organizationUnitField = new JTextField();
        cityLabel = new JLabel();
        cityField = new JTextField();
        stateLabel = new JLabel();
        stateField = new JTextField();
        countryLabel = new JLabel();
        countryField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        // Runs only after every widget field is assigned, since layout, texts and listeners touch
        // them all; calling it earlier would add null components.
        initialize();

        // When KeyManagerPanel.flag is nonzero, each construction flips the shared static
        // AbstractEvent.flag.
        if (KeyManagerPanel.flag != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Rejects a null callback through Assert.notNull and stores it for the button handlers. The
     * modal setVisible call returns only once the dialog is hidden or disposed.
     */
    public void show(KeyStoreCallback presenter) {
        Assert.notNull(presenter);

        this.presenter = presenter;

        dialog.setVisible(true);
    }

    /**
     * Releases the window. The widgets and their current values stay referenced by the fields.
     */
    public void close() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Replaces the combo's items in array order; with the default model, the first item added
     * becomes the selection. When KeyManagerPanel.flag is nonzero, the loop stops after the first
     * item.
     */
    public void setAlgorithms(String[] algorithmTypes) {
        algorithmCombo.removeAllItems();

        for (String algorithmType : algorithmTypes) {
            algorithmCombo.addItem(algorithmType);

            if (KeyManagerPanel.flag != 0) break;
        }
    }

    /**
     * Needs a selection: on an empty combo, getSelectedItem returns null and the toString call
     * throws.
     */
    public String getSelectedAlgorithm() {
        return algorithmCombo.getSelectedItem().toString();
    }

    public void setSelectedAlgorithm(String algorithm) {
        algorithmCombo.setSelectedItem(algorithm);
    }

    public void setKeySizes(Integer[] keySizes) {
        keySizeCombo.removeAllItems();

        for (Integer keySize : keySizes) {
            keySizeCombo.addItem(keySize);

            if (KeyManagerPanel.flag != 0) break;
        }
    }

    /**
     * Unboxes the selected item, so the items must be Integers, as setKeySizes adds them; an empty
     * combo yields null and unboxing throws.
     */
    public int getSelectedKeySize() {
        return (Integer) keySizeCombo.getSelectedItem();
    }

    public void setSelectedKeySize(int keySize) {
        // The int is autoboxed to Integer so that it equals the stored items. Because the combo is
        // not editable, a size missing from the list leaves the selection unchanged.
        keySizeCombo.setSelectedItem(keySize);
    }

    /**
     * Converts days to milliseconds. For example, 365 days times 86,400,000 gives 31,536,000,000,
     * which needs the long result.
     */
    public long getValidityMillis() {
        return validitySpinner.getLongValue() * MILLIS_PER_DAY;
    }

    /**
     * Integer division drops partial days. For example, 129,600,000 ms (a day and a half) becomes
     * 1 day.
     */
    public void setValidityMillis(long validityMillis) {
        validitySpinner.setLongValue(validityMillis / MILLIS_PER_DAY);
    }

    public String getOrganization() {
        return organizationField.getText();
    }

    public void setOrganization(String organization) {
        organizationField.setText(organization);
    }

    public String getOrganizationUnit() {
        return organizationUnitField.getText();
    }

    public void setOrganizationUnit(String organizationUnit) {
        organizationUnitField.setText(organizationUnit);
    }

    public String getCity() {
        return cityField.getText();
    }

    public void setCity(String city) {
        cityField.setText(city);
    }

    public String getState() {
        return stateField.getText();
    }

    public void setState(String state) {
        stateField.setText(state);
    }

    public String getCountry() {
        return countryField.getText();
    }

    public void setCountry(String country) {
        countryField.setText(country);
    }

    public String getEmail() {
        return emailField.getText();
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    /**
     * Clears the text fields and sets validity to 365 days, but leaves the algorithm and key size
     * selections as they were.
     */
    public void reset() {
        nameField.setText("");
        validitySpinner.setIntValue(365);

        organizationField.setText("");
        organizationUnitField.setText("");
        cityField.setText("");
        stateField.setText("");
        countryField.setText("");
        emailField.setText("");
    }

    /**
     * Neither validates nor closes the dialog; the callback decides what to do and reads the
     * values through the getters.
     */
    protected void onConfirm() {
        presenter.onAccept(this);
    }

    protected void onCancel() {
        presenter.onReject(this);
    }

    /**
     * Layout must come first, because setupShortcuts, reached through attachListeners, reads the
     * content pane that configureDialog installs.
     */
    private void initialize() {
        configureDialog();
        applyTexts();
        attachListeners();
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());
        // The title-bar close button does nothing by itself, so closing is handled by the window
        // listener added in attachListeners.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // The window is centred on the parent from UITools.createDialog. The size is set on the
        // line before, because centring uses the window's current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }


    private void applyTexts() {
        dialog.setTitle(resources.getString(encodedStrings[16]));
        headerLabel.setText(resources.getString(encodedStrings[8]));
        nameLabel.setText(resources.getString(encodedStrings[17]));
        algorithmLabel.setText(resources.getString(encodedStrings[10]));
        keySizeLabel.setText(resources.getString(encodedStrings[20]));
        validityLabel.setText(resources.getString(encodedStrings[21]));
        validityHintLabel.setText(resources.getString(encodedStrings[13]));
        organizationLabel.setText(resources.getString(encodedStrings[7]));
        organizationUnitLabel.setText(resources.getString(encodedStrings[15]));
        cityLabel.setText(resources.getString(encodedStrings[19]));
        stateLabel.setText(resources.getString(encodedStrings[12]));
        countryLabel.setText(resources.getString(encodedStrings[9]));
        emailLabel.setText(resources.getString(encodedStrings[14]));
        okButton.setText(resources.getString(encodedStrings[22]));
        okButton.setMnemonic(resources.getChar(encodedStrings[18]));
        cancelButton.setText(resources.getString(encodedStrings[6]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[11]));

        // Runs after the button texts are set, so the shared width reflects the text loaded from
        // the bundle.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void attachListeners() {
        dialog.addWindowListener(new KeyGenerationWindowAdapter(this));
        okButton.addActionListener(new PresenterActionListener(this));
        cancelButton.addActionListener(new KeyGenerationCancelListener(this));

        // Binds the shortcuts on the content pane that configureDialog has already set.
        setupShortcuts();

        // Each editable text field gets the shared clipboard menu from Registry; the combos and
        // the spinner are not bound.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(organizationField);
        Registry.getClipboardMenuController().bind(organizationUnitField);
        Registry.getClipboardMenuController().bind(cityField);
        Registry.getClipboardMenuController().bind(stateField);
        Registry.getClipboardMenuController().bind(countryField);
        Registry.getClipboardMenuController().bind(emailField);
    }

    /**
     * The header, form and button panels are placed with three BorderLayout constraint strings
     * taken from the table.
     */
    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createHeaderPanel(), encodedStrings[4]);
        contentPane.add(createFormPanel(), encodedStrings[5]);
        contentPane.add(createButtonPanel(), encodedStrings[3]);

        return contentPane;
    }

    private JComponent createHeaderPanel() {
        // A left-aligned flow with 12 pixel gaps on a white background; the etched border sets the
        // header apart from the form.
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(headerLabel);
        headerPanel.setBorder(new ButtomEtchedBorder());

        return headerPanel;
    }

    private Component createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order. The add order below
        // fixes the grid order, so each label must come directly before its field.
        JPanel formPanel = new JPanel(new MigLayout(encodedStrings[0], encodedStrings[27], encodedStrings[25]));
        formPanel.add(nameLabel);
        formPanel.add(nameField, encodedStrings[28]);
        formPanel.add(algorithmLabel);
        formPanel.add(algorithmCombo, encodedStrings[26]);
        formPanel.add(keySizeLabel);
        formPanel.add(keySizeCombo, encodedStrings[26]);
        formPanel.add(validityLabel);
        // The spinner has its own constraint and is followed by the hint label before the next
        // label starts.
        formPanel.add(validitySpinner, encodedStrings[29]);
        formPanel.add(validityHintLabel, encodedStrings[28]);
        formPanel.add(organizationLabel);
        formPanel.add(organizationField, encodedStrings[28]);
        formPanel.add(organizationUnitLabel);
        formPanel.add(organizationUnitField, encodedStrings[28]);
        formPanel.add(cityLabel);
        formPanel.add(cityField, encodedStrings[28]);
        formPanel.add(stateLabel);
        formPanel.add(stateField, encodedStrings[28]);
        formPanel.add(countryLabel);
        formPanel.add(countryField, encodedStrings[28]);
        formPanel.add(emailLabel);
        formPanel.add(emailField, encodedStrings[28]);

        formPanel.setBorder(UITools.createDataBorder());

        return formPanel;
    }

    private JPanel createButtonPanel() {
        // Uses the same layout constraints as the form, a separate column constraint and no row
        // constraints; OK gets its own cell constraint.
        JPanel buttonPanel = new JPanel(new MigLayout(encodedStrings[0], encodedStrings[1], ""));
        buttonPanel.add(okButton, encodedStrings[2]);
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }


    /**
     * Enter is mapped to the OK button's action and Escape to the Cancel button's, each under an
     * action name from the table and bound on the content pane.
     */
    private void setupShortcuts() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                encodedStrings[24],
                okButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                encodedStrings[23],
                cancelButton.getAction());

    }

    private static char[] obfuscate(String str) {
        char[] charArr = str.toCharArray();
        if (charArr.length < 2) {
            charArr[0] ^= 87;
        }
        return charArr;
    }

    /**
     * Rewrites the array in place, XOR-ing each char with one of five values cycling by index
     * modulo 5, and returns the interned result.
     */
    private static String decodeString(char[] arr) {
        int i = arr.length;
        for (int j = 0; i > j; j++) {
            char c = arr[j];
            int i1;
            switch (j % 5) {

                case 0:
                    i1 = 23;
                    break;

                case 1:
                    i1 = 84;
                    break;

                case 2:
                    i1 = 5;
                    break;

                case 3:
                    i1 = 75;
                    break;

                default:
                    i1 = 87;
                    break;
            }
            arr[j] = (char) (c ^ i1);
        }
        return new String(arr).intern();
    }

}
