/*
 * Lets the user pick a file with a shared JFileChooser and writes its absolute path into a text
 * field. The last approved file is remembered and, if it still exists, is handed to the chooser as
 * its starting directory on the next invocation. The four-argument constructor also stores a name
 * and a mnemonic under the two keys in actionKeys.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseFileAction extends AbstractAction {

  private static final String[] actionKeys = {
    decodeXor(toXorChars("")), 
    decodeXor(toXorChars(""))
  };
	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	
	private final JFileChooser fileChooser;
	private final JTextField pathField;
	
	/**
	 * Null until the first approved selection; a cancelled dialog leaves both this field and the
	 * text field unchanged.
	 */
	private File selectedFile;

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public BrowseFileAction(JFileChooser fileChooser, JTextField pathField) {
		Assert.notNull(fileChooser);
		Assert.notNull(pathField);
		this.fileChooser = fileChooser;
		this.pathField = pathField;
		selectedFile = null;
	}
	
	public BrowseFileAction(String name, char mnemonic, JFileChooser fileChooser, JTextField pathField) {
		this(fileChooser, pathField);
		putValue(actionKeys[0], name);
		// The mnemonic char is boxed as an Integer holding its character code, e.g. 'B' becomes
		// 66.
		putValue(actionKeys[1], new Integer(mnemonic));
	}
	

	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent e) {
		// When given a file rather than a directory, setCurrentDirectory opens the chooser in that
		// file's parent directory.
		if (selectedFile != null && selectedFile.exists()) {
			fileChooser.setCurrentDirectory(selectedFile);
		}
		// A null parent shows the dialog without an owner frame, centered on the screen.
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			this.pathField.setText(selectedFile.getAbsolutePath());
		}
	}


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 5;
    }
    return chars;
  }

  private static String decodeXor(char[] arr) {
    char[] array = arr;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      int key = i % 5;
      int code = 5;
      switch (key)
      {
        case 0: 
          code = 106;
          break;
        case 1: 
          code = 21;
          break;
        case 2: 
          code = 112;
          break;
        case 3: 
          code = 68;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }

}
