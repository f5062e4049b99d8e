/*
 * A modal dialog that shows a read-only value next to an editable second value, with OK and Cancel
 * buttons. Texts and mnemonics come from a Resources bundle and are applied once at construction.
 * Callers fill the fields with setValue and setSecondValue and then call show with a
 * DialogListener. OK goes to onEditSubmitted and Cancel or closing the window goes to
 * onEditCancelled. The listener is expected to read the values and call close.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class InputDialog {
	private static final Dimension dialogSize = new Dimension(400, 250);

	/**
	 * The bundle is opened in a field initializer, before the constructor body, so applyLabels can
	 * use it during initialize.
	 */
	private final Resources resources = new Resources(labelKeys[20]);
	private final JDialog dialog;
	private final JLabel messageLabel;
	private final JLabel fieldLabel;
	private final JTextField valueField;
	private final JLabel secondLabel;
	private final JTextField secondField;
	private final JButton okButton;
	private final JButton cancelButton;
	private DialogListener listener;

	public InputDialog(Component parent) {
		dialog = UITools.createDialog(parent);

		messageLabel = new JLabel();
		fieldLabel = new JLabel();
		valueField = new JTextField();
		secondLabel = new JLabel();
		secondField = new JTextField();
		okButton = new JButton();
		cancelButton = new JButton();

		initialize();
	}

	private void initialize() {
		configureDialog();
		addListeners();
		applyLabels();
	}

	private void configureDialog() {
		dialog.setContentPane(createContentPane());
		// Closing the window does not hide or dispose the dialog by itself; onWindowClosing routes
		// the close to onCancel, and dismissal is left to close.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Because the dialog is modal, setVisible in show blocks the caller until the dialog is
		// hidden or disposed.
		dialog.setModal(true);
		dialog.setSize(dialogSize);
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private JComponent createContentPane() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(createHeaderPanel(), labelKeys[6]);
		panel.add(createFieldPanel(), labelKeys[5]);
		panel.add(createButtonPanel(), labelKeys[4]);
		return panel;
	}

	private JPanel createHeaderPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(messageLabel);
		panel.setBorder(new ButtomEtchedBorder());
		return panel;
	}

	private JPanel createFieldPanel() {
		JPanel panel = new JPanel(new MigLayout(labelKeys[3], labelKeys[1], labelKeys[0]));
		panel.add(fieldLabel);
		// The first value can only be shown, not typed; the second field stays editable and is the
		// one the user fills in.
		valueField.setEditable(false);
		panel.add(valueField, labelKeys[2]);
		panel.add(secondLabel);
		panel.add(secondField);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(labelKeys[15], labelKeys[17], ""));
		panel.add(okButton, labelKeys[16]);
		panel.add(cancelButton);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	private void addListeners() {
		dialog.addWindowListener(new InputWindowListener(this));
		okButton.addActionListener(new InputOkListener(this));
		cancelButton.addActionListener(new InputCancelListener(this));
		Registry.getClipboardMenuController().bind(valueField);
		Registry.getClipboardMenuController().bind(secondField);
		setupKeyStrokes();
	}

	/**
	 * listener is null until show has run, so onOk and onCancel must only fire while the dialog is
	 * shown.
	 */
	protected void onOk() {
		listener.onEditSubmitted(this);
	}

	protected void onCancel() {
		listener.onEditCancelled(this);
	}

	/**
	 * A window close counts as a cancel, so the listener never has to tell the two apart.
	 */
	protected void onWindowClosing() {
		onCancel();
	}

	private void setupKeyStrokes() {
		UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, labelKeys[19], okButton.getAction());
		UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, labelKeys[18], cancelButton.getAction());
	}

	private void applyLabels() {
		dialog.setTitle(resources.getString(labelKeys[14]));
		messageLabel.setText(resources.getString(labelKeys[8]));
		fieldLabel.setText(resources.getString(labelKeys[13]));
		secondLabel.setText(resources.getString(labelKeys[9]));
		okButton.setText(resources.getString(labelKeys[10]));
		okButton.setMnemonic(resources.getChar(labelKeys[7]));
		cancelButton.setText(resources.getString(labelKeys[12]));
		cancelButton.setMnemonic(resources.getChar(labelKeys[11]));
		UITools.makeSameWidth(okButton, cancelButton);
	}

	/**
	 * The listener is stored before setVisible because the modal call blocks, and the button
	 * handlers need it while the dialog is open.
	 */
	public void show(DialogListener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		dialog.setVisible(true);
	}

	/**
	 * Disposing also ends the modal wait, so the blocked show call returns.
	 */
	public void close() {
		dialog.dispose();
	}

	public String getValue() {
		return valueField.getText();
	}

	public void setValue(String value) {
		valueField.setText(value);
	}

	public String getSecondValue() {
		return secondField.getText();
	}

	public void setSecondValue(String value) {
		secondField.setText(value);
	}

	private static final String[] labelKeys = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};

	// Restores the obfuscated string constants of this class.
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x45;
		}
		return cs;
	}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5, and the result is
	 * interned.
	 */
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 107;
				break;
			case 2:
				key = 48;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 69;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
