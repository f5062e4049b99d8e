/*
 * Shows modal error messages and a directory chooser over a parent component, and reports each
 * outcome through a FileSelectionCallback. Each error method shows its message and then calls
 * onCancel. chooseDirectory calls onFileChosen when a directory is approved, and calls onDone when
 * the chooser is dismissed or when FileDescriptorPanel.skipFlag is nonzero after a choice. The
 * last approved directory is kept, so the next chooser opens there. Message texts come from a
 * Resources bundle, looked up by keys from a static table that is decoded when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DialogHelper {

	private final Component parent;
	private final Resources resources;
	/**
	 * Null until the first approved choice; after that it is the chooser's starting directory.
	 */
	private File lastDirectory;

	public DialogHelper(Component parent) {
		this.parent = parent;
		this.resources = new Resources(strings[0]);
	}

	/**
	 * Blocks on the modal message, then calls callback.onCancel. The three error methods differ
	 * only in the message key.
	 */
	public void showEmptyError(FileSelectionCallback callback) {
		JOptionPane.showMessageDialog(parent, resources.getString(strings[5]), resources.getString(strings[1]),
		                              JOptionPane.ERROR_MESSAGE);
		callback.onCancel();
	}

	public void showNotFoundError(FileSelectionCallback callback) {
		JOptionPane.showMessageDialog(parent, resources.getString(strings[2]), resources.getString(strings[1]),
		                              JOptionPane.ERROR_MESSAGE);
		callback.onCancel();
	}

	public void showWriteError(FileSelectionCallback callback) {
		JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[1]),
		                              JOptionPane.ERROR_MESSAGE);
		callback.onCancel();
	}

	public void chooseDirectory(FileSelectionCallback callback) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(resources.getString(strings[4]));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (lastDirectory != null) {
			fileChooser.setCurrentDirectory(lastDirectory);
		}

        File file;
		// showOpenDialog blocks until the user acts, and any result other than APPROVE_OPTION,
		// including cancel or error, goes straight to onDone.
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			lastDirectory = file = fileChooser.getSelectedFile();
			String filePath = file.getAbsolutePath();
			callback.onFileChosen(filePath);
            // While skipFlag is 0, its default as a static int, a chosen path ends the call here,
            // so onDone is not called after onFileChosen. A nonzero value calls both.
            if (FileDescriptorPanel.skipFlag == 0) {
                return;
            }
        }

		callback.onDone();
	}

    /**
     * Returns the seed's characters, flipping the first one with 23 when the array holds fewer
     * than two characters.
     */
    private static char[] toXorChars(String seed) {
        char[] chars = seed.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    // Decodes an entry of the string table with a five-character XOR key
    private static String xorDecode(char[] chars) {
        // out aliases the input array, so decoding overwrites the array built by toXorChars.
        char[] out = chars;
        for (int i = 0, n = (int) out.length; i < n; i++) {
            char decoded = out[i];
            int li = 23;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, and
            // that character is XORed with 3.
            switch (i % 5) {
                case 0: li = 115; break;
                case 1: li = 76; break;
                case 2: li = 3; break;
                case 3: li = 73; break;
                default: li = 23; break;
            }
            out[i] = (char) (decoded ^ li);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(out).intern();
    }

    /**
     * Filled during class initialisation, before any constructor runs, so the constructor can
     * already read index 0.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
