/*
 * Builds and shows a modal Swing form that collects the details of a new key: name, algorithm, key
 * size, validity, e-mail, comment, organization, country, state and city. The constructor creates
 * every component and then calls initComponents, which lays them out, loads their texts and
 * attaches listeners, in that order. A caller fills the choices through the setters and opens the
 * form with show, which stores the KeyDetailsListener that later receives onOk or onCancel. The
 * caller reads the results back through the getters and calls close. Validity is kept in the
 * spinner as whole days and converted to milliseconds at the getter and setter.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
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
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class KeyDetailsDialog {

    /**
     * Fixed size applied in initDialog before the dialog is centered on its parent.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(400, 500);

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000). It converts between the
     * spinner's day count and the millisecond validity.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel titleLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel algorithmLabel;
    private final JComboBox algorithmBox;
    private final JLabel keySizeLabel;
    private final JComboBox keySizeBox;
    private final JLabel validityLabel;
    private final IntegerSpinner validitySpinner;
    private final JLabel validityUnitLabel;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel commentLabel;
    private final JTextField commentField;
    private final JLabel organizationLabel;
    private final JTextField organizationField;
    private final JLabel countryLabel;
    private final JTextField countryField;
    private final JLabel stateLabel;
    private final JTextField stateField;
    private final JLabel cityLabel;
    private final JTextField cityField;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Set only by show, so it stays null until then; onOk and onCancel dereference it and
     * therefore need show to have been called first.
     */
    private KeyDetailsListener controller;

    /**
     * Strings read by index: 0 names the resource bundle, 1–11 are BorderLayout and MigLayout
     * constraints, 12 and 13 name the keystroke bindings, and 14–30 are resource keys for the
     * visible texts.
     */
    private final static String[] labels = {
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
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Every component must exist before initComponents runs, because the build methods add these
     * fields to panels and applyTexts sets their texts.
     */
    public KeyDetailsDialog(Component parent) {

        resources = new Resources(labels[0]);

        dialog = UITools.createDialog(parent);

        titleLabel = new JLabel();

        nameLabel = new JLabel();
        nameField = new JTextField();

        keySizeLabel = new JLabel();
        keySizeBox = new JComboBox();

        algorithmLabel = new JLabel();
        algorithmBox = new JComboBox();

        validityLabel = new JLabel();
        validitySpinner = new IntegerSpinner(1L, 10000L, 10L);
        validityUnitLabel = new JLabel();

        emailLabel = new JLabel();
        emailField = new JTextField();

        commentLabel = new JLabel();
        commentField = new JTextField();

        organizationLabel = new JLabel();
        organizationField = new JTextField();

        countryLabel = new JLabel();
        countryField = new JTextField();

        stateLabel = new JLabel();
        stateField = new JTextField();

        cityLabel = new JLabel();
        cityField = new JTextField();

        okButton = new JButton();
        cancelButton = new JButton();

        initComponents();
    }

    /**
     * The controller is stored before setVisible because the dialog is modal, so setVisible blocks
     * until the dialog is hidden or disposed. Button events fired during that time already need
     * the controller.
     */
    public void show(KeyDetailsListener controller) {

        Assert.notNull(controller);
        this.controller = controller;

        dialog.setVisible(true);
    }

    /**
     * Closing the window does nothing by itself (DO_NOTHING_ON_CLOSE), so this disposal is how the
     * dialog goes away.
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
     * Replaces the whole list, keeping the array's order. When items are added to an empty box,
     * the first one becomes selected.
     */
    public void setAlgorithms(String[] algorithms) {

        algorithmBox.removeAllItems();

        for (String algorithm : algorithms) {
            algorithmBox.addItem(algorithm);
        }
    }

    /**
     * Needs an item to be selected; an empty box returns null from getSelectedItem, and calling
     * toString on it fails.
     */
    public String getSelectedAlgorithm() {

        return algorithmBox.getSelectedItem().toString();
    }

    public void setSelectedAlgorithm(String algorithm) {

        // On a non-editable combo box, a value that is not in the list leaves the selection
        // unchanged.
        algorithmBox.setSelectedItem(algorithm);
    }

    public void setKeySizes(Integer[] keySizes) {

        keySizeBox.removeAllItems();

        for (Integer keySize : keySizes) {
            keySizeBox.addItem(keySize);
        }
    }

    public int getSelectedKeySize() {

        // The cast unboxes the selected Integer, so an empty box, which yields null, fails here.
        return (Integer) keySizeBox.getSelectedItem();
    }

    public void setSelectedKeySize(int keySize) {

        // The int is boxed and matched by equals, so 2048 selects the Integer 2048 added by
        // setKeySizes.
        keySizeBox.setSelectedItem(keySize);
    }

    public long getValidityMillis() {

        // Days times 86,400,000; for example, 365 days gives 31,536,000,000 ms.
        return validitySpinner.getLongValue() * ONE_DAY_MILLIS;
    }

    public void setValidityMillis(long millis) {

        // Integer division drops any part of a day; for example, 36 hours (129,600,000 ms) becomes
        // 1 day.
        validitySpinner.setLongValue(millis / ONE_DAY_MILLIS);
    }

    public String getEmail() {

        return emailField.getText();
    }

    public void setEmail(String email) {

        emailField.setText(email);
    }

    public String getComment() {

        return commentField.getText();
    }

    public void setComment(String comment) {

        commentField.setText(comment);
    }

    public String getOrganization() {

        return organizationField.getText();
    }

    public void setOrganization(String organization) {

        organizationField.setText(organization);
    }

    public String getCountry() {

        return countryField.getText();
    }

    public void setCountry(String country) {

        countryField.setText(country);
    }

    public String getState() {

        return stateField.getText();
    }

    public void setState(String state) {

        stateField.setText(state);
    }

    public String getCity() {

        return cityField.getText();
    }

    public void setCity(String city) {

        cityField.setText(city);
    }

    /**
     * Resets the text fields to empty and the validity to 365 days; the algorithm and key size
     * boxes keep their items and selection.
     */
    public void clearFields() {

        nameField.setText("");
        validitySpinner.setIntValue(365);
        emailField.setText("");
        commentField.setText("");
        organizationField.setText("");
        countryField.setText("");
        stateField.setText("");
        cityField.setText("");
    }

    /**
     * Called by the OK listener; it hands this dialog to the controller, which reads the getters.
     */
    protected void onOk() {

        controller.onOk(this);
    }

    protected void onCancel() {

        controller.onCancel(this);
    }

    /**
     * The order matters: setupKeyStrokes, reached from attachListeners, binds keys on the content
     * pane that initDialog installs.
     */
    private void initComponents() {

        initDialog();
        applyTexts();
        attachListeners();
    }

    private void initDialog() {

        dialog.setContentPane(buildContentPane());

        // Closing the window is left to the KeyDetailsWindowListener added in attachListeners
        // instead of hiding or disposing the dialog.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // This runs after setSize so that centering uses the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void applyTexts() {

        // Every text and mnemonic is looked up in the resource bundle under keys taken from
        // labels.
        dialog.setTitle(resources.getString(labels[20]));

        titleLabel.setText(resources.getString(labels[15]));

        nameLabel.setText(resources.getString(labels[19]));
        algorithmLabel.setText(resources.getString(labels[30]));
        keySizeLabel.setText(resources.getString(labels[29]));
        validityLabel.setText(resources.getString(labels[18]));
        validityUnitLabel.setText(resources.getString(labels[22]));
        emailLabel.setText(resources.getString(labels[27]));
        commentLabel.setText(resources.getString(labels[28]));
        organizationLabel.setText(resources.getString(labels[26]));
        countryLabel.setText(resources.getString(labels[14]));
        stateLabel.setText(resources.getString(labels[25]));
        cityLabel.setText(resources.getString(labels[23]));

        okButton.setText(resources.getString(labels[17]));
        okButton.setMnemonic(resources.getChar(labels[21]));

        cancelButton.setText(resources.getString(labels[24]));
        cancelButton.setMnemonic(resources.getChar(labels[16]));

        // This runs after the texts are set, so the shared width fits the longer button caption.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private void attachListeners() {

        dialog.addWindowListener(new KeyDetailsWindowListener(this));

        okButton.addActionListener(new KeyDetailsOkListener(this));
        cancelButton.addActionListener(new KeyDetailsCancelListener(this));

        setupKeyStrokes();

        // Only the text fields get the shared clipboard menu; the spinner and the combo boxes are
        // not bound.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(emailField);
        Registry.getClipboardMenuController().bind(commentField);
        Registry.getClipboardMenuController().bind(organizationField);
        Registry.getClipboardMenuController().bind(countryField);
        Registry.getClipboardMenuController().bind(stateField);
        Registry.getClipboardMenuController().bind(cityField);
    }

    private Container buildContentPane() {

        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The title, form and button panels go into three BorderLayout regions whose constraint
        // names come from labels.
        panel.add(buildTitlePanel(), labels[3]);
        panel.add(this.buildFormPanel(), labels[1]);
        panel.add(this.buildButtonPanel(), labels[2]);

        return panel;
    }

    private JComponent buildTitlePanel() {

        // Left-aligned with 12-pixel gaps on a white background, with an etched border along the
        // bottom that separates the title from the form.
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        titlePanel.setBackground(Color.WHITE);
        titlePanel.add(titleLabel);
        titlePanel.setBorder(new ButtomEtchedBorder());

        return titlePanel;
    }

    private Component buildFormPanel() {

        // The layout, column and row constraints are labels 5, 6 and 8.
        JPanel formPanel = new JPanel(new MigLayout(labels[5], labels[6], labels[8]));

        // Each row is a caption followed by its component; text fields use constraint 7, the combo
        // boxes use 4 and the spinner uses 9.
        formPanel.add(nameLabel);
        formPanel.add(nameField, labels[7]);

        formPanel.add(algorithmLabel);
        formPanel.add(algorithmBox, labels[4]);

        formPanel.add(keySizeLabel);
        formPanel.add(keySizeBox, labels[4]);

        formPanel.add(validityLabel);
        // The validity row has three cells: caption, spinner, and the unit label, which takes
        // constraint 7.
        formPanel.add(validitySpinner, labels[9]);
        formPanel.add(validityUnitLabel, labels[7]);

        formPanel.add(emailLabel);
        formPanel.add(emailField, labels[7]);

        formPanel.add(commentLabel);
        formPanel.add(commentField, labels[7]);

        formPanel.add(organizationLabel);
        formPanel.add(organizationField, labels[7]);

        formPanel.add(countryLabel);
        formPanel.add(countryField, labels[7]);

        formPanel.add(stateLabel);
        formPanel.add(stateField, labels[7]);

        formPanel.add(cityLabel);
        formPanel.add(cityField, labels[7]);

        formPanel.setBorder(UITools.createDataBorder());

        return formPanel;
    }

    private JPanel buildButtonPanel() {

        // Shares layout constraint 5 with the form, uses column constraint 10 and has no row
        // constraints; only the OK button gets an extra cell constraint (11).
        JPanel buttonPanel = new JPanel(new MigLayout(labels[5], labels[10], ""));

        buttonPanel.add(okButton, labels[11]);
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    private void setupKeyStrokes() {

        // Enter on the content pane runs the OK button's action, registered under the name in
        // labels[13].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER,
                            labels[13], okButton.getAction());

        // Escape runs the Cancel button's action, registered under labels[12].
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE,
                            labels[12], cancelButton.getAction());
    }

    // Decodes an obfuscated string constant.
    private static char[] toChars(String str) {
        char[] cs = str.toCharArray();
        // A one-character input gets an extra XOR on its first character here, before decode
        // applies its own.
        if (cs.length < 2)
            cs[0] ^= 63;
        return cs;
    }

    /**
     * XORs every character in place with a value chosen by its position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 63;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
