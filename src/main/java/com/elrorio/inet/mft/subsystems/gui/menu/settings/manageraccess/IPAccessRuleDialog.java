/*
 * Builds and runs a modal Swing dialog for editing one IP access rule: an address mask field, a
 * reason field and an allowed/denied radio pair. The constructor creates every component, and
 * initialize then groups the radios, builds the layout, attaches listeners and sets the localized
 * texts, in that order. A caller fills the fields through the setters and calls show with a
 * RuleDialogListener. Because the dialog is modal, show blocks until the dialog is hidden; onOk
 * and onCancel forward to that listener, which reads the values back through the getters and
 * disposes the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class IPAccessRuleDialog {

    /**
     * Assigned once in the static block as 400 by 300 and applied in configureDialog; the dialog's
     * initial size does not depend on its content.
     */
    private static final Dimension dialogSize;

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel headerLabel;
    private final JLabel addressLabel;
    private final JTextField addressField;
    private final JLabel reasonLabel;
    private final JTextField reasonField;
    private final JRadioButton allowedButton;
    private final JRadioButton deniedButton;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Null until show is called; onOk and onCancel dereference it, so they must only run after
     * show.
     */
    private RuleDialogListener presenter;

    public IPAccessRuleDialog(Component parent) {
        // labelKeys is filled in the static block during class initialization, so it is ready
        // before any constructor runs.
        resources = new Resources(labelKeys[6]);
        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        reasonLabel = new JLabel();
        reasonField = new JTextField();
        allowedButton = new JRadioButton();
        deniedButton = new JRadioButton();
        okButton = new JButton();
        cancelButton = new JButton();
        // Runs last, because the panel builders and listeners all use the components assigned
        // above.
        initialize();
    }

    /**
     * The presenter is stored before setVisible, because on a modal dialog setVisible(true)
     * blocks, and any OK or Cancel handled while it is open needs the presenter already set.
     */
    public void show(RuleDialogListener presenter) {
        Assert.notNull(presenter);
        this.presenter = presenter;
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Returns the raw field text without trimming; the presenter treats only a length of 0 as
     * empty.
     */
    public String getAddressMask() {
        return addressField.getText();
    }

    public void setAddressMask(String addressMask) {
        addressField.setText(addressMask);
    }

    public String getReason() {
        return reasonField.getText();
    }

    public void setReason(String reason) {
        reasonField.setText(reason);
    }

    public boolean isAllowed() {
        return allowedButton.isSelected();
    }

    /**
     * Sets both buttons explicitly so that the pair shows the requested state; the button group
     * keeps at most one of them selected.
     */
    public void setAllowed(boolean allow) {
        allowedButton.setSelected(allow);
        deniedButton.setSelected(!allow);
    }

    protected void onOk() {
        presenter.onEditConfirmed(this);
    }

    protected void onCancel() {
        presenter.onEditCancelled(this);
    }

    /**
     * configureDialog installs the built content pane before attachListeners, which casts
     * dialog.getContentPane() when binding strokes. applyTexts comes last so that makeSameWidth
     * measures the buttons with their final labels.
     */
    private void initialize() {
        groupRadioButtons();
        configureDialog();
        attachListeners();
        applyTexts();
    }

    private void groupRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(allowedButton);
        group.add(deniedButton);
    }

    private void configureDialog() {
        dialog.setContentPane(buildContentPane());
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so closing the window does not hide or dispose
        // the dialog by itself; that is left to the window listener added in attachListeners.
        dialog.setDefaultCloseOperation(0);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize, so centering over the parent uses the final dialog size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void attachListeners() {
        dialog.addWindowListener(new DialogWindowListener(this));
        okButton.addActionListener(new DialogOkListener(this));
        cancelButton.addActionListener(new DialogCancelListener(this));
        // Both strokes are registered on the content pane built in configureDialog and are tied to
        // the OK and Cancel button actions.
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, labelKeys[20], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, labelKeys[21], cancelButton.getAction());
        // Both text fields are registered with the shared clipboard menu controller from Registry.
        Registry.getClipboardMenuController().bind(addressField);
        Registry.getClipboardMenuController().bind(reasonField);
    }

    private void applyTexts() {
        dialog.setTitle(resources.getString(labelKeys[10]));
        headerLabel.setText(resources.getString(labelKeys[14]));
        addressLabel.setText(resources.getString(labelKeys[15]));
        reasonLabel.setText(resources.getString(labelKeys[12]));
        allowedButton.setText(resources.getString(labelKeys[13]));
        deniedButton.setText(resources.getString(labelKeys[7]));
        okButton.setText(resources.getString(labelKeys[11]));
        // Mnemonics are single characters read from the same bundle as the button labels.
        okButton.setMnemonic(resources.getChar(labelKeys[9]));
        cancelButton.setText(resources.getString(labelKeys[8]));
        cancelButton.setMnemonic(resources.getChar(labelKeys[16]));
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent buildContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The three panels are placed by constraint strings from labelKeys into a BorderLayout
        // with no gaps.
        panel.add(buildHeaderPanel(), labelKeys[17]);
        panel.add(buildFieldsPanel(), labelKeys[19]);
        panel.add(buildButtonsPanel(), labelKeys[18]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        // FlowLayout alignment 0 is FlowLayout.LEFT, with 12-pixel gaps, on a white strip that has
        // an etched border.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel buildFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(labelKeys[3], labelKeys[2], labelKeys[1]));
        panel.add(addressLabel);
        // The address field, the reason field and both radio buttons share the same component
        // constraint string, labelKeys[0].
        panel.add(addressField, labelKeys[0]);
        panel.add(reasonLabel);
        panel.add(reasonField, labelKeys[0]);
        panel.add(allowedButton, labelKeys[0]);
        panel.add(deniedButton, labelKeys[0]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel buildButtonsPanel() {
        // The button row uses the same layout constraints as the fields panel but its own column
        // constraints; OK gets an extra constraint and Cancel gets none.
        JPanel panel = new JPanel(new MigLayout(labelKeys[3], labelKeys[4], ""));
        panel.add(okButton, labelKeys[5]);
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private static final String labelKeys[];
    static {
        dialogSize = new Dimension(400, 300);
        labelKeys = (new String[] {
                decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")),
                decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")),
                decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")),
                decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), decodeKey(toKeyChars("")),
                decodeKey(toKeyChars("")), decodeKey(toKeyChars(""))
        });
    }

	/**
	 * Converts the string to a char array. An array shorter than two chars has its first char
	 * XORed with a fixed mask before it is passed to decodeKey.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] = (char) (chars[0] ^ 0x29);
        }
        return chars;
	}

	/**
	 * XORs each char in place with the char at position i mod 5 of a fixed five-char string, so
	 * char 7 uses key char 2. The result is interned, so equal keys share one String instance.
	 */
	private static String decodeKey(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
		  chars[i] = (char) (chars[i] ^ "k2\002%)".charAt(i % "k2\002%)".length()));
		}
		return new String(chars).intern();
	}
}
