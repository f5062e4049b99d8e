/*
 * Puts a KeySelectionPanel inside a modal Swing dialog and exposes the panel's name, description,
 * path and pattern through PathSettings accessors. The constructor builds the dialog, gives the
 * panel a ListenerBridge around this object, attaches a ConfigDialogWindowListener, and sets the
 * content, size, position and title. show stores a ContactEventSink and opens the dialog.
 * fireConfirm and fireCancel then pass this dialog back to that sink as addContact or cancelAdd.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;

public class ConfigDialog implements PathSettings {

	private final Resources resources;

	private final JDialog dialog;
	private final KeySelectionPanel panel;
	private ContactEventSink handler;

	public ConfigDialog(Component parent) {
		// The resource bundle name is this package's name followed by strings[1].
		resources = new Resources(getClass().getPackage().getName() + strings[1]);
		dialog = UITools.createDialog(parent);
		panel = new KeySelectionPanel(new ListenerBridge(this));
		initialize();
	}

	public String getName() {
		return panel.getName2();
	}

	public void setName(String name) {
		panel.setName2(name);
	}

	public String getDescription() {
		return panel.getDescription();
	}

	public void setDescription(String description) {
		panel.setDescription(description);
	}

	public String getPath() {
		return panel.getPath();
	}

	public void setPath(String path) {
		panel.setPath(path);
	}

	public String getPattern() {
		return panel.getPattern();
	}

	public void setPattern(String pattern) {
		panel.setPattern(pattern);
	}

	public void setAll(String... values) {
		panel.setAll(values);
	}

	/**
	 * The handler is stored before setVisible because, on a modal dialog, setVisible(true) does
	 * not return until the dialog is hidden. Confirm and cancel during that time read handler.
	 */
	public void show(ContactEventSink handler) {
		this.handler = handler;
		dialog.setVisible(true);
	}

	public void close() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	private void initialize() {
		attachWindowListener();
		configureDialog();
		applyTitle();
	}

	private void attachWindowListener() {
		dialog.addWindowListener(new ConfigDialogWindowListener(this));
	}

	private void configureDialog() {
		dialog.setContentPane(panel);
		// A title-bar close does nothing by itself, so closing is left to the attached window
		// listener.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		// Size is set before setLocationRelativeTo so that centring on the parent uses the final
		// 470 by 300 dimensions.
		dialog.setSize(dialogSize);
		dialog.setLocationRelativeTo(dialog.getParent());
	}

	private void applyTitle() {
		dialog.setTitle(resources.getString(strings[0]));
	}

	/**
	 * Does nothing while handler is still null, that is, before show has been called.
	 */
	final void fireConfirm() {
		if (handler != null) {
			handler.addContact(this);
		}
	}

	final void fireCancel() {
		if (handler != null) {
			handler.cancelAdd(this);
		}
	}

	public void onCancel() {
		fireCancel();
	}

	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x7e;
		}

		return chars;
	}

	// Decodes an encoded string constant with a repeating five-byte XOR key
	private static String xorDecode(char[] value) {
		int i = 0;
		for (int len = value.length; i < len; i++) {
			value[i] ^= ((int) i % 5) == 0 ? 0x13 : ((int) i % 5) == 1 ? 0x59 : ((int) i % 5) == 2 ? 0x69 : ((int) i % 5) == 3 ? 0x33 : 0x7E;
		}

		return new String(value).intern();
	}

	/**
	 * Text constants built once at class initialisation: index 0 is the title key read by
	 * applyTitle, and index 1 is the bundle suffix used by the constructor.
	 */
	private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	private static final Dimension dialogSize = new Dimension(470, 300);
}
