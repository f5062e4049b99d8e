/*
 * Shows a modal Swing dialog that collects a username and password and hands every user decision
 * to a CredentialsController. The constructor creates all components, then initialize() lays them
 * out, wires the listeners and fills the texts from the resource bundle. show() must receive a
 * controller first, because the OK button, the Cancel button and the window's close box all lead
 * to onConfirm or onCancel, which call that controller with this dialog. The controller reads the
 * fields through getUsername and getPassword.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class CredentialsDialog {

	/**
	 * Fixed pixel size applied in configureDialog, so the dialog is not sized to its content.
	 */
	private static final Dimension DIALOG_SIZE = new Dimension(400, 250);

	private final Resources resources;

	private final JDialog dialog;
	private final JLabel titleLabel;
	private final JLabel hostLabel;
	private final JTextField usernameField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JButton okButton;
	private final JButton cancelButton;

	/**
	 * Set only by show() and null until then, so the listeners must not fire before show() has
	 * been called.
	 */
	private CredentialsController controller;

	public CredentialsDialog(Component parent) {
		// The labels table is static and filled when the class loads, so its entries are ready
		// here in the constructor.
		resources = new Resources(labels[19]);

		dialog = UITools.createDialog(parent);
		titleLabel = new JLabel();
		hostLabel = new JLabel();
		usernameField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		okButton = new JButton();
		cancelButton = new JButton();

		// Runs after every final field is assigned, because the builders add these same component
		// instances to their panels.
		initialize();
	}

	public void show(CredentialsController controller) {
		Assert.notNull(controller);

		// Stored before setVisible because setVisible(true) on a modal dialog blocks until the
		// dialog is hidden, and the buttons call the controller during that time.
		this.controller = controller;
		dialog.setVisible(true);
	}

	/**
	 * Nothing in this class calls this after OK or Cancel, so the dialog stays open until the
	 * controller closes it; disposing also lets the blocking call in show() return.
	 */
	public void close() {
		dialog.dispose();
	}

	public String getUsername() {
		return usernameField.getText();
	}

	public void setUsername(String username) {
		usernameField.setText(username);
	}

	/**
	 * Builds a new String from the field's char array on every call.
	 */
	public String getPassword() {
		return new String(passwordField.getPassword());
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	/**
	 * Closing the window from its frame is handled exactly like pressing Cancel.
	 */
	protected void onClose() {
		onCancel();
	}

	protected void onConfirm() {
		controller.submitCredentials(this);
	}

	protected void onCancel() {
		controller.cancel(this);
	}

	/**
	 * Order matters: setupShortcuts, called from addListeners, binds keys on the content pane that
	 * configureDialog installs, so the dialog must be configured first.
	 */
	private void initialize() {
		configureDialog();
		addListeners();
		applyTexts();
	}

	private void configureDialog() {
		dialog.setContentPane(buildContentPane());
		// With DO_NOTHING_ON_CLOSE the close box does not hide the dialog; the window listener
		// turns it into onClose, and the controller decides what happens next.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setSize(DIALOG_SIZE);
		// Centres the dialog over the parent that was passed to UITools.createDialog.
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private JComponent buildContentPane() {
		JPanel contentPane = new JPanel(new BorderLayout(0, 0));
		contentPane.add(buildHeaderPanel(), labels[9]);
		contentPane.add(buildFieldsPanel(), labels[10]);
		contentPane.add(buildButtonPanel(), labels[8]);

		return contentPane;
	}

	private JPanel buildHeaderPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(titleLabel);
		panel.setBorder(new ButtomEtchedBorder());

		return panel;
	}

	private JPanel buildFieldsPanel() {
		JPanel panel = new JPanel(new MigLayout(labels[11], labels[14], labels[12]));
		panel.add(hostLabel);
		panel.add(usernameField, labels[13]);
		panel.add(passwordLabel);
		panel.add(passwordField, labels[13]);
		panel.setBorder(UITools.createDataBorder());

		return panel;
	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(labels[11], labels[18], ""));
		panel.add(okButton, labels[17]);
		panel.add(cancelButton);
		panel.setBorder(UITools.createRecommendedBorder());

		return panel;
	}

	private void addListeners() {
		dialog.addWindowListener(new WindowCloseListener(this));
		okButton.addActionListener(new ConfirmActionListener(this));
		cancelButton.addActionListener(new CancelActionListener(this));

		// Both input fields get the shared clipboard context menu from the registry.
		Registry.getClipboardMenuController().bind(usernameField);
		Registry.getClipboardMenuController().bind(passwordField);

		setupShortcuts();
	}

	private void setupShortcuts() {
		// Enter and Escape are bound on the content pane to the actions of the OK and Cancel
		// buttons.
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labels[15], okButton.getAction());
		UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labels[16], cancelButton.getAction());
	}

	private void applyTexts() {
		dialog.setTitle(resources.getString(labels[5]));
		titleLabel.setText(resources.getString(labels[7]));
		hostLabel.setText(resources.getString(labels[6]));
		passwordLabel.setText(resources.getString(labels[3]));
		okButton.setText(resources.getString(labels[2]));
		okButton.setMnemonic(resources.getChar(labels[1]));
		cancelButton.setText(resources.getString(labels[0]));
		cancelButton.setMnemonic(resources.getChar(labels[4]));

		// Runs after the captions are set, so the shared width fits the final button texts.
		UITools.makeSameWidth(okButton, cancelButton);
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded labels share a single String instance.
		return new String(chars).intern();
	}

	private final static String[] labels = {
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars(""))
	};

}
