/*
 * A modal Swing dialog for editing one upload-form element: its name, a type picked from a combo
 * box, a value and a required flag. The constructor builds everything once: the layout, the
 * localized texts, the Enter and Escape bindings and the clipboard menus on both text fields. The
 * caller fills the fields through the setters, then calls show with a listener. The Submit button
 * reports to onSubmit, while the Cancel button and the window's close box report to onCancel. The
 * dialog only relays these events, and it closes only when hide is called.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ElementDialog implements ElementView {

    /**
     * Table of strings used as resource keys and layout constraints everywhere below. Each entry
     * is built when the class loads by the two helpers at the bottom. Indexes into it are fixed,
     * so entries must not be reordered.
     */
    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    /**
     * Fixed width and height, applied in initDialog before the dialog is centered.
     */
    private final static Dimension SIZE = new Dimension(400, 300);

    /**
     * The bundle name comes from the table, and every title, label, mnemonic and error text in
     * this dialog is looked up through this object.
     */
    private final Resources resources = new Resources(strings[6]);
    private final JDialog dialog = UITools.createDialog(Registry.getFrame());

    private final JLabel panelDescriptionLabel = new JLabel();

    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();

    private final JLabel typesLabel = new JLabel();
    private final JComboBox typesBox = new JComboBox();

    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();

    private final JCheckBox requiredBox = new JCheckBox();

    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * Assigned only by show. The button, key and close handlers all call through it, so show must
     * run before the user can act.
     */
    private ElementView.Listener listener;

    public ElementDialog() {
        init();
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible blocks
     * until hide disposes the window, and events during that time need the listener.
     */
    public void show(ElementView.Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window and ends the modal wait inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * When true, the new-element title is used and the name is editable. When false, the edit
     * title is used and the name becomes read-only, so an existing element keeps its name.
     */
    public void setNew(boolean aNew) {
        dialog.setTitle(aNew ?
                resources.getString(strings[22]) :
                resources.getString(strings[21]));
        nameField.setEditable(aNew);
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public String getType() {
        // At least one item must have been supplied through setTypes; with an empty combo,
        // getSelectedItem is null and toString throws.
        return typesBox.getSelectedItem().toString();
    }

    public void setType(String type) {
        // The combo box is not editable, so a type that is not in the list leaves the current
        // selection unchanged.
        typesBox.setSelectedItem(type);
    }

    public void setTypes(String[] types) {
        // Clearing first keeps repeated calls from piling up duplicates; after refilling, the
        // first added item is selected by the combo box.
        typesBox.removeAllItems();
        for (String type : types) {
            typesBox.addItem(type);
        }
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public boolean getRequired() {
        return requiredBox.isSelected();
    }

    public void setRequired(boolean required) {
        requiredBox.setSelected(required);
    }

    /**
     * Error boxes are owned by this dialog so they appear above it while it is modal.
     */
    public void showBadNameError() {
        MessageDialog.showError(
                dialog,
                resources.getString(strings[0]),
                resources.getString(strings[1]));
    }

    public void showNameExistsError(String name) {
        MessageDialog.showError(
                dialog,
                resources.getString(strings[5]),
                resources.getString(strings[4], name));
    }

    public void showUnsupportedTypeError(String type) {
        MessageDialog.showError(
                dialog,
                resources.getString(strings[3]),
                resources.getString(strings[2], type));
    }

    private void init() {
        // The order matters: initDialog creates the content pane, initI18n sets the texts that the
        // button widths depend on, and initStrokes registers keys on that same content pane.
        initDialog();
        initI18n();
        initListeners();
    }

    private void initListeners() {
        initStrokes();
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(valueField);
    }

    private void initDialog() {
        dialog.setContentPane(createContentPane());
        // Closing by the title bar does nothing on its own and is sent to windowClosing. Closing
        // the window therefore goes through the same cancel path as the Cancel button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ElementDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centers the dialog over whatever window UITools.createDialog gave it as parent.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JComponent createContentPane() {
        // The description strip, the data grid and the button bar sit in three BorderLayout
        // regions named by table entries.
        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.add(createDescriptionPanel(), strings[25]);
        root.add(createDataPanel(), strings[24]);
        root.add(createButtonBar(), strings[23]);
        return root;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel gaps on a white strip, separated from the form by the
        // etched border.
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        // The three arguments are the MigLayout layout, column and row constraints. The
        // per-component constraints below decide where each field sits and how it wraps.
        JPanel dataPanel = new JPanel(new MigLayout(strings[16], strings[30], strings[29]));
        dataPanel.add(nameLabel);
        dataPanel.add(nameField, strings[28]);
        dataPanel.add(typesLabel);
        dataPanel.add(typesBox, strings[26]);
        dataPanel.add(valueLabel);
        dataPanel.add(valueField, strings[28]);
        dataPanel.add(requiredBox, strings[27]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        // Same layout constraints as the data panel, its own column constraint and no row
        // constraints.
        JPanel buttonPanel = new JPanel(new MigLayout(strings[16], strings[17], ""));

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        // Only the Submit button gets a constraint; Cancel follows with the defaults.
        buttonPanel.add(submitButton, strings[18]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void submitButtonActionPerformed() {
        // The decision is left to the listener: it validates and then either calls hide or one of
        // the show...Error methods.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initStrokes() {
        // Both strokes are registered on the content pane under names from the table, so Enter and
        // Escape reach the buttons' actions from anywhere in the dialog.
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                strings[20],
                submitButton.getAction());

        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                strings[19],
                cancelButton.getAction());
    }

    private void initI18n() {
        panelDescriptionLabel.setText(resources.getString(strings[8]));

        nameLabel.setText(resources.getString(strings[10]));

        typesLabel.setText(resources.getString(strings[13]));

        valueLabel.setText(resources.getString(strings[15]));

        requiredBox.setText(resources.getString(strings[12]));

        submitButton.setText(resources.getString(strings[7]));
        // The mnemonics are single characters read from the bundle, so Alt plus that key presses
        // the button.
        submitButton.setMnemonic(resources.getChar(strings[14]));

        cancelButton.setText(resources.getString(strings[9]));
        cancelButton.setMnemonic(resources.getChar(strings[11]));

        // This runs after both button texts are set, so the shared width fits the longer localized
        // label.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // First step of decoding an entry of the string table.
    private static char[] toXorChars(String aString) {
        char[] chars = aString.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    // Second step: XORs the characters with a repeating five-value mask.
    private static String fromXorChars(char[] aChars) {
        for(int i = 0, limit = aChars.length; limit > i; ++i) {
            final int mask;
            switch (i % 5) {
                case 1: mask = 9; break;
                case 2: mask = 60; break;
                case 3: mask = 125; break;
                case 0: mask = 90; break;
                default: mask = 5;
            }
            // The array is changed in place and then wrapped in a new String.
            aChars[i] ^= mask;
        }

        // Interning makes equal table entries share one pooled instance.
        return new String(aChars).intern();
    }
}
