package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

/**
 * Workflow action which enables user to delete a remote directory on remote
 * system.
 */
public class AftpDeleteDirectoryAction extends AbstractAftpAction {
	private static final String DESCRIPTION;
	private static final PropertyDescriptor[] DESCRIPTORS;

	protected String remoteDirectory;
	protected boolean recursive;

	private static final String[] strings;

	static {
		DESCRIPTION = decodeString(decodeChars(""));

		String[] _strs = new String[2];
		_strs[0] = decodeString(decodeChars(""));
		_strs[1] = decodeString(decodeChars(""));
		strings = _strs;
		
		DESCRIPTORS = new PropertyDescriptor[] { HOSTNAME_DESCRIPTOR,
				PORT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR,
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new BooleanField(true), false, false),
				DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
				LOG_ACTION_DESCRIPTOR };
	}

	/**
	 * Creates a new <code>AftpDeleteDirectoryAction</code> instance.
	 */
	public AftpDeleteDirectoryAction() {
		super(strings[0]);
	}

	/**
	 * @return description.
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns an array of descriptors for this workflow action.
	 * @return an array of descriptors for this workflow action.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	/**
	 * @param remoteDirectory
	 *            the remote directory to delete.
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		Assert.notNull(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	/**
	 * @param recursive
	 *            true to delete remote directory recursively, false otherwise
	 */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/**
	 * Executes this action.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void execute() throws Exception {
		init();
		deleteRemoteDirectory();
		setResultMessage();
	}

	/**
	 * Executes any necessary initialization processes.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void init() throws Exception {
		initClient();
	}

	/**
	 * Deletes specified remote directory.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void deleteRemoteDirectory() throws Exception {
		try {
			client.connect();
			client.deleteDir(remoteDirectory, recursive);
		} finally {
			cleanup();
		}
	}

	/**
	 * Constructs result message string.
	 */
	protected void setResultMessage() {
		resultMessage = String.format(strings[1], remoteDirectory);
	}

	// First stage of decoding the obfuscated string constants.
	private static char[] decodeChars(String str) {
		char[] arr = str.toCharArray();
		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 0x4a);
		}
		return arr;
	}

	// Second stage: XORs each character with a repeating five-value key.
	private static String decodeString(char[] arr) {
		int xor;
		for (int lim = arr.length, i = 0; lim > i; i ++) {
			switch (i % 5) {
			case 0:
				xor = 0x7e;
				break;
			case 1:
				xor = 0x05;
				break;
			case 2:
				xor = 0x6c;
				break;
			case 3:
				xor = 0x55;
				break;
			default:
				xor = 0x4a;
				break;
			}
			arr[i] = (char) (arr[i] ^ xor);
		}
		return new String(arr).intern();
	}
}
