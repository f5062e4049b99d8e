package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileLogDialogs {

	private final Component parent;
	private final Resources resources;
	private File lastFile;

	private static final String[] strings = {
			decode(encode("")),
			decode(encode("")),
			decode(encode("")),
			decode(encode("")),
	};

	public FileLogDialogs(Component parent) {
		this.parent = parent;
		resources = new Resources(strings[0]);
	}

	public void showError(FileLogDialogListener listener) {
		JOptionPane.showMessageDialog(parent, resources.getString(strings[1]),
				resources.getString(strings[2]), JOptionPane.ERROR_MESSAGE);
		listener.onHide();
	}

	public void chooseFile(FileLogDialogListener listener) {
		int counter = FileLogPanel.counter;
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(resources.getString(strings[3]));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (lastFile != null) {
			fc.setCurrentDirectory(lastFile);
		}
		if (fc.showOpenDialog(parent) == 0) {
			lastFile = fc.getSelectedFile();
			listener.setDirectory(lastFile.getAbsolutePath());
			if (counter != 0) {
				listener.onShow();
			}
		} else {
			listener.onShow();
		}
		if (AbstractEvent.flipped) {
			FileLogPanel.counter = ++counter;
		}
	}

	// String obfuscation support

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 'e';
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= "s y\u0001e".charAt(i % 05);
		}
		return new String(chars).intern();
	}
}
