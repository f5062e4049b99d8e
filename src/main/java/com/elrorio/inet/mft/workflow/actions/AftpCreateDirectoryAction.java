package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

/**
 * Workflow action which enables user to create a remote directory on remote
 * system.
 */
public class AftpCreateDirectoryAction extends AbstractAftpAction {
	private static final String DESCRIPTION;
	private static final PropertyDescriptor[] DESCRIPTORS;
	
	protected String remoteDirectory;

	private static final String[] strings;

	static {
		DESCRIPTION = decodeString(decodeChars(""));

		String[] _strs = new String[2];
		_strs[0] = decodeString(decodeChars(""));
		_strs[1] = decodeString(decodeChars(""));
		strings = _strs;
		
		DESCRIPTORS = new PropertyDescriptor[] { 
				HOSTNAME_DESCRIPTOR,
				PORT_DESCRIPTOR,
				USERNAME_DESCRIPTOR,
				PASSWORD_DESCRIPTOR,
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), true, false),
				DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
				LOG_ACTION_DESCRIPTOR, };
	}

	/**
	 * Creates a new <code>AftpCreateDirectoryAction</code> instance.
	 */
	public AftpCreateDirectoryAction() {
		super(strings[0]);
	}

	/**
	 * @return description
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
	 *            the remote directory to create.
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		Assert.notNull(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	/**
	 * Executes this action.
	 * @throws Exception
	 *             if error occurs during operation.
	 */
	protected void execute() throws Exception {
		init();
		createRemoteDirectory();
		setResultMessage();
	}

	/**
	 * Performs necessary initialization processes.
	 * @throws Exception
	 *             if error occurs during operation.
	 */
	protected void init() throws Exception {
		initClient();
	}

	/**
	 * Creates the specified remote directory.
	 * @throws Exception
	 *             if error occurs during operation.
	 */
	protected void createRemoteDirectory() throws Exception {
		try {
			client.connect();
			client.makeDirRecursive(remoteDirectory);
		} finally {
			cleanup();
		}
	}

	/**
	 * Constructs the result message.
	 */
	protected void setResultMessage() {
		resultMessage = String.format(strings[1], remoteDirectory);
	}

	// First stage of decoding the obfuscated string constants.
	private static char[] decodeChars(String str) {
		char[] arr = str.toCharArray();
		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 0x1e);
		}
		return arr;
	}

	// Second stage: XORs each character with a repeating five-value key.
	private static String decodeString(char[] arr) {
		int xor;
		for (int lim = arr.length, i = 0; lim > i; i ++) {
			switch (i % 5) {
			case 0:
				xor = 0x37;
				break;
			case 1:
				xor = 0x36;
				break;
			case 2:
				xor = 0x0d;
				break;
			case 3:
				xor = 0x39;
				break;
			default:
				xor = 0x1e;
				break;
			}
			arr[i] = (char) (arr[i] ^ xor);
		}
		return new String(arr).intern();
	}
}
