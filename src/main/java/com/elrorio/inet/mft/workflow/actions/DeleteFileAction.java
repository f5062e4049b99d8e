/*
 * Deletes one local file as a workflow action. execute calls init to wrap the configured path in a
 * File, passes that File to FileTools.delete, then writes its absolute path into the result
 * message. setFile must run first, since init reads file, and the setter checks its argument with
 * Assert.isValidString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class DeleteFileAction extends AbstractAction {
	
	protected static final String DESCRIPTION;
	protected static final PropertyDescriptor[] DESCRIPTORS;
	protected String file;
	protected File target;
	private static final String NAME;
	private static final String DELETE_FILE_MESSAGE;
	
	public DeleteFileAction() {
		super(NAME);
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

	@Override
	protected void execute() throws Exception {
		// init must come first because deleteFile and setResultMessage both read the target it
		// creates.
		init();
		deleteFile();
		setResultMessage();
	}

	protected void init() {
		target = new File(file);
	}
	
	protected void deleteFile() {
		FileTools.delete(target, false);
	}
	
	protected void setResultMessage() {
		// A relative file setting is resolved against the working directory, so the message always
		// carries a full path.
		resultMessage = String.format(DELETE_FILE_MESSAGE, new Object[] {target.getAbsolutePath()});
	}
	
	private static char[] decodeChars(String s) {
		char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 57;
        return c;
	}
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static String decodeString(char data[]) {
        int len = data.length;
        // XORs each char with the key entry at i mod 5, cycling through the five-entry key, and
        // interns the result.
        for(int i = 0; i < len; i++)
            data[i] ^= xorConstants[i % 5];

        return (new String(data)).intern();
	}
	
	/**
	 * Must stay above the static block: static initializers run in textual order, and the decodes
	 * there need this key already set.
	 */
	private static final int xorConstants[] = {
		98, 63, 55, 108, 57
	};
	
	static {
		DESCRIPTION = decodeString(decodeChars(""));
		DESCRIPTORS = (new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false), TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR
		});
		NAME = decodeString(decodeChars(""));
		DELETE_FILE_MESSAGE = decodeString(decodeChars(""));
	}
}
