/*
 * Workflow action that renames or moves one directory on the local file system. The two setters
 * store path strings, and execute then runs three steps in order: init turns both strings into
 * File objects, rename asks the file system to do the move, and setResultMessage stores a message
 * naming both absolute paths. The static initializer builds the description, the message formats
 * and the property descriptors once per class load. The descriptor array lists the two directory
 * properties, then the shared error-trigger and log descriptors from AbstractAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class RenameDirectoryAction
        extends AbstractAction {
	
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String directory;
    protected String destination;
    protected File source;
    protected File destinationDirectory;
	private static final String[] strings;
	static {
		String[] tmp = new String[3];
		DESCRIPTION = decodeString(decodeChars(""));
		tmp[0] = decodeString(decodeChars(""));
		tmp[1] = decodeString(decodeChars(""));
		tmp[2] = decodeString(decodeChars(""));
		strings = tmp;
		
		DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")),new DirectoryField(),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new DirectoryField(),true,false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,LOG_ACTION_DESCRIPTOR};
	}
	
	public RenameDirectoryAction() {
		super(strings[1]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setDirectory(String directory) {
		// The path is checked by Assert before it is stored, so a rejected value leaves the
		// previous one in place.
		Assert.isValidString(directory);
		this.directory = directory;
	}	

	public void setDestination(String destination) {
		Assert.isValidString(destination);
	    this.destination = destination;
	}
	
	@Override
	protected void execute() throws Exception {
	    // init must come first, because rename and setResultMessage read the File fields it sets.
	    // If either setter was never called, new File(null) throws NullPointerException here.
	    init();
	    rename();
	    setResultMessage();
	}
	
	protected void init() {
		source = new File(directory);
	    destinationDirectory = new File(destination);
	}
	
	protected void rename() throws Exception {
	    // File.renameTo reports failure only by returning false, so that result is turned into an
	    // exception carrying the source's absolute path. Whether a move across file systems works
	    // depends on the platform.
	    if (!source.renameTo(destinationDirectory)) {
	    	throw new Exception(String.format(strings[0], source.getAbsolutePath()));
	    }        
	}
	
	protected void setResultMessage() {
		resultMessage = String.format(strings[2], source.getAbsolutePath(), destinationDirectory.getAbsolutePath());
    }

	// Reverses the XOR mask applied to the string constants.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five keys chosen by its index modulo 5, so
	 * indices 0, 5 and 10 share the first key. The result is interned, so equal constants share
	 * one String instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 29;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
