package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.regex.ExpressionType;

/**
 * Workflow action which enables user to delete files on remote system.
 */
public class AftpDeleteFileAction extends AbstractAftpAction {
	private static final String DESCRIPTION;
	private static final PropertyDescriptor[] DESCRIPTORS;

	protected String remoteDirectory;
	protected String fileName;
	protected boolean regularExpression;
	protected String expressionType;

	private static final String[] strings;

	static {
		DESCRIPTION = decodeString(decodeChars(""));

		String[] _strs = new String[3];
		_strs[0] = decodeString(decodeChars(""));
		_strs[1] = decodeString(decodeChars(""));
		_strs[2] = decodeString(decodeChars(""));
		strings = _strs;
		
		
		DESCRIPTORS = new PropertyDescriptor[] { HOSTNAME_DESCRIPTOR,
				PORT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR,
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), false, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new BooleanField(false), false, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new ChoiceField(new String[] {
								ExpressionType.JAVA_REGULAR_EXPRESSION
										.getName(),
								ExpressionType.WILDCARD.getName(), },
								false), false, false), DEBUG_FILE_DESCRIPTOR,
				TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR };
	}

	/**
	 * Creates a new <code>AftpDeleteFileAction</code> instance.
	 */
	public AftpDeleteFileAction() {
		super(strings[2]);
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
	 *            the remote directory containing the files to delete.
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	/**
	 * @param fileName
	 *            the name of the file to delete.
	 */
	public void setFileName(String fileName) {
		Assert.notNull(fileName);
		this.fileName = fileName;
	}

	/**
	 * @param regularExpression
	 *            true if this is a regular expression or wildcard, false
	 *            otherwise
	 */
	public void setRegularExpression(boolean regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * @param expressionType
	 *            name of expression type
	 */
	public void setExpressionType(String expressionType) {
		this.expressionType = expressionType;
	}

	/**
	 * Executes this action.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void execute() throws Exception {
		init();
		deleteRemoteFile();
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
	 * Deletes the remote file.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void deleteRemoteFile() throws Exception {
		try {
			String name = regularExpression ? createExpression() : fileName;
			new DeleteOperation(client, remoteDirectory, name,
					regularExpression).call();
		} finally {
			cleanup();
		}
	}

	/**
	 * Constructs result message.
	 */
	protected void setResultMessage() {
		resultMessage = regularExpression ? String.format(strings[0], fileName)
				: String.format(strings[1], fileName);
	}

	/**
	 * @return regular expression
	 */
	protected String createExpression() {
		return ExpressionType.WILDCARD.getName().equals(expressionType)
				? Wildcard.toRegularExpression(fileName)
				: fileName;
	}

	// First stage of decoding the obfuscated string constants.
	private static char[] decodeChars(String str) {
		char[] arr = str.toCharArray();
		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 0x25);
		}
		return arr;
	}

	// Second stage: XORs each character with a repeating five-value key.
	private static String decodeString(char[] arr) {
		int xor;
		for (int lim = arr.length, i = 0; lim > i; i ++) {
			switch (i % 5) {
			case 0:
				xor = 0x56;
				break;
			case 1:
				xor = 0x2b;
				break;
			case 2:
				xor = 0x54;
				break;
			case 3:
				xor = 0x43;
				break;
			default:
				xor = 0x25;
				break;
			}
			arr[i] = (char) (arr[i] ^ xor);
		}
		return new String(arr).intern();
	}

	protected static class DeleteOperation extends TransferOperation {
		private String pattern;
		private boolean multiple;

		private DeleteOperation(AftpFileTransfer client, String remoteDir,
				String pattern, boolean multiple) {
			super(client, remoteDir);
			this.pattern = pattern;
			this.multiple = multiple;
		}

		/**
		 * Performs the requested operation.
		 * @throws Exception
		 *             if an error occurs during operation.
		 */
		protected void performOperation() throws Exception {
			if (multiple) {
				client.mdelete(pattern);
				if (AbstractRemoteAction.fallThroughEnabled) {
					// Fall Through has been enabled; call single file delete
				} else {
					return;
				}
			}
			client.deleteFile(pattern);
		}
	}
}
