/*
 * Workflow action that renames or moves one file. Both path strings are stored by the setters, and
 * execute then creates File objects, calls File.renameTo, and records a success message holding
 * both absolute paths. The description, message formats and property descriptors are built once in
 * the static initializer. The descriptors are two file properties followed by the shared
 * error-trigger and log descriptors from AbstractAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class RenameFileAction
        extends AbstractAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String file;
    protected String destinationFile;
    protected File source;
    protected File destination;
	/**
	 * Index rules differ from the directory action: 0 is the success format (source, destination),
	 * 1 is the superclass name, and 2 is the failure format (source only).
	 */
	private static final String[] strings;
	static {
		String[] tmp = new String[3];
		DESCRIPTION = decodeString(decodeChars(""));
		tmp[0] = decodeString(decodeChars(""));
		tmp[1] = decodeString(decodeChars(""));
		tmp[2] = decodeString(decodeChars(""));
		strings = tmp;
		DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(decodeChars("")),new FileField(),true,false),
            new PropertyDescriptor(decodeString(decodeChars("")),new FileField(),true,false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,LOG_ACTION_DESCRIPTOR};
	}
	
	public RenameFileAction() {
		super(strings[1]);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setFile(String file) {
		Assert.isValidString(file);
		this.file = file;
	}	

	public void setDestinationFile(String destinationFile) {
		Assert.isValidString(destinationFile);
		this.destinationFile = destinationFile;
	}

	@Override
	protected void execute() throws Exception {
	    // Order matters: rename and setResultMessage use the File objects built by init. A null
	    // path from a missing setter call makes new File throw NullPointerException.
	    init();
	    rename();
	    setResultMessage();
	}

	protected void init() {
		source = new File(file);
	    destination = new File(destinationFile);
	}

	protected void rename() throws Exception {
	    // A false return from renameTo is the only failure signal, so it becomes an exception
	    // naming the source's absolute path. An existing destination or a cross-device move may
	    // fail depending on the platform.
	    if (!source.renameTo(destination)) {
	    	throw new Exception(String.format(strings[2], source.getAbsolutePath()));
	    }        
	}

	protected void setResultMessage() {
		resultMessage = String.format(strings[0], source.getAbsolutePath(), destination.getAbsolutePath());
	}

	// Reverses the XOR mask applied to the string constants.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x55;
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with a key picked by its index modulo 5. The resulting
	 * String is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
