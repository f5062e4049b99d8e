/*
 * A modal Swing dialog for entering a user, a password and an allow or deny choice, whose result
 * goes to a RuleListListener. The constructor builds the components, wraps them in a BorderLayout
 * of header, form and button bar, and binds the listeners, key strokes and texts. open stores the
 * listener before showing the dialog, because with a modal dialog setVisible blocks until it
 * closes and onOk or onCancel may run in the meantime. The caller reads the fields through the
 * getters and calls close to dispose of the dialog; reset restores blank fields and the allow
 * option.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ManagerAccessDialog {

	/**
	 * Fixed size applied in configureDialog; the dialog is then centred on its parent.
	 */
	private static final Dimension dialogSize = new Dimension(400, 300);

	private final Resources resources;

	private final JDialog dialog;
	private final JLabel titleLabel;
	private final JLabel userLabel;
	private final JTextField userField;
	private final JLabel passwordLabel;
	private final JTextField passwordField;
	private final JRadioButton allowOption;
	private final JRadioButton denyOption;
	private final JButton okButton;
	private final JButton cancelButton;

	/**
	 * Set by open and used by onOk and onCancel, so those must not run before open.
	 */
	private RuleListListener listener;

	/**
	 * Index 0 names the resource bundle. Indices 1 to 3 are BorderLayout positions, 4 to 9 are
	 * MigLayout constraints, 10 and 11 are key-stroke action names, and 12 to 21 are text and
	 * mnemonic keys.
	 */
	private static final String[] labelKeys = {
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

	public ManagerAccessDialog(Component parent) {
		int counter = IpAccessRulesPanel.initFlag;
		resources = new Resources(labelKeys[0]);

		dialog = UITools.createDialog(parent);
		titleLabel = new JLabel();
		userLabel = new JLabel();
		userField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JTextField();
		allowOption = new JRadioButton();
		denyOption = new JRadioButton();
		okButton = new JButton();
		cancelButton = new JButton();

		initComponents();
		// Shared state counter, advanced while AbstractEvent.switchFlag is set.
		if (AbstractEvent.switchFlag) {
			counter++;
			IpAccessRulesPanel.initFlag = counter;
		}
	}

	/**
	 * Rejects a null listener before showing the dialog, so the OK and Cancel handlers always have
	 * a target once the dialog is open.
	 */
	public void open(RuleListListener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		dialog.setVisible(true);
	}

	/**
	 * Disposes of the window rather than only hiding it, so this instance's dialog is released
	 * once the caller is done.
	 */
	public void close() {
		dialog.dispose();
	}

	public JDialog getDialog() {
		return dialog;
	}

	public String getUser() {
		return userField.getText();
	}

	public void setUser(String user) {
		userField.setText(user);
	}

	public String getPassword() {
		return passwordField.getText();
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public boolean isAllowed() {
		return allowOption.isSelected();
	}

	/**
	 * Both buttons are set explicitly, although the shared ButtonGroup would already deselect one
	 * when the other is selected.
	 */
	public void setAllowed(boolean allowed) {
		allowOption.setSelected(allowed);
		denyOption.setSelected(!allowed);
	}

	/**
	 * Selecting allow clears deny through the ButtonGroup, so reset always leaves allow chosen.
	 */
	public void reset() {
		userField.setText("");
		passwordField.setText("");
		allowOption.setSelected(true);
	}

	/**
	 * Forwards this dialog to the listener, which reads the entered values through the getters.
	 */
	protected void onOk() {
		listener.onAddConfirmed(this);
	}

	protected void onCancel() {
		listener.onAddCancelled(this);
	}

	/**
	 * The group and the content pane are created before the listeners are bound, because
	 * bindListeners attaches key strokes to the content pane that configureDialog installs.
	 */
	private void initComponents() {
		createButtonGroup();
		configureDialog();
		bindListeners();
		setTexts();
	}

	private void createButtonGroup() {
		ButtonGroup group = new ButtonGroup();
		group.add(allowOption);
		group.add(denyOption);
	}

	private void configureDialog() {
		dialog.setContentPane(buildContent());
		// Closing the window does nothing on its own; the WindowCloseListener added in
		// bindListeners handles the close event instead.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(dialogSize);
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private void bindListeners() {
		dialog.addWindowListener(new WindowCloseListener(this));
		okButton.addActionListener(new OkActionListener(this));
		cancelButton.addActionListener(new CancelActionListener(this));
		// Enter and Escape are bound on the content pane to the actions of the OK and Cancel
		// buttons, under the action names in keys 11 and 10.
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labelKeys[11], okButton.getAction());
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labelKeys[10], cancelButton.getAction());
		// Both text fields get the shared clipboard context menu from Registry.
		Registry.getClipboardMenuController().bind(userField);
		Registry.getClipboardMenuController().bind(passwordField);
	}

	private void setTexts() {
		dialog.setTitle(resources.getString(labelKeys[19]));
		titleLabel.setText(resources.getString(labelKeys[15]));
		userLabel.setText(resources.getString(labelKeys[20]));
		passwordLabel.setText(resources.getString(labelKeys[12]));
		allowOption.setText(resources.getString(labelKeys[21]));
		denyOption.setText(resources.getString(labelKeys[16]));
		okButton.setText(resources.getString(labelKeys[13]));
		// Mnemonics come from single characters in the bundle, read with getChar.
		okButton.setMnemonic(resources.getChar(labelKeys[17]));
		cancelButton.setText(resources.getString(labelKeys[14]));
		cancelButton.setMnemonic(resources.getChar(labelKeys[18]));
		// Runs after the button texts are set, so the widths are matched using the final labels.
		UITools.makeSameWidth(okButton, cancelButton);
	}

	private JComponent buildContent() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(buildHeader(), labelKeys[1]);
		panel.add(buildForm(), labelKeys[3]);
		panel.add(buildButtons(), labelKeys[2]);
		return panel;
	}

	private JPanel buildHeader() {
		// Left-aligned flow with a 12-pixel gap on a white background, separated from the form by
		// an etched border.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(titleLabel);
		panel.setBorder(new ButtomEtchedBorder());
		return panel;
	}

	private JPanel buildForm() {
		JPanel panel = new JPanel(new MigLayout(labelKeys[5], labelKeys[9], labelKeys[7]));
		panel.add(userLabel);
		panel.add(userField, labelKeys[8]);
		panel.add(passwordLabel);
		panel.add(passwordField, labelKeys[8]);
		panel.add(allowOption, labelKeys[8]);
		panel.add(denyOption, labelKeys[8]);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

	private JPanel buildButtons() {
		// The row constraint is empty, so only the layout and column constraints apply to the
		// button bar.
		JPanel panel = new JPanel(new MigLayout(labelKeys[5], labelKeys[6], ""));
		panel.add(okButton, labelKeys[4]);
		panel.add(cancelButton);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	// Masks a single-character value before decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x67;
		}
		return chars;
	}

	// Decodes an XOR-masked string.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Each character is XORed with one of five keys by i % 5, for example index 9 uses 9 %
			// 5 = 4 and takes the default key 103. The interned result lets equal keys share one
			// instance.
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
