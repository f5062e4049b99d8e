package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Workflow action which enables user to upload a directory tree to remote
 * system.
 */
public class AftpDirUploadAction extends AbstractAftpAction {
	private static final String DESCRIPTION;
	private static final PropertyDescriptor[] DESCRIPTORS;

	private String localDirectory;
	private String remoteDirectory;
	private boolean performChecksum;

	private static final String[] strings;

	static {
		DESCRIPTION = decodeString(decodeChars(""));

		String[] _strs = new String[2];
		_strs[0] = decodeString(decodeChars(""));
		_strs[1] = decodeString(decodeChars(""));
		strings = _strs;
		
		DESCRIPTORS = new PropertyDescriptor[] { HOSTNAME_DESCRIPTOR,
				PORT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR,
				SECURITY_DESCRIPTOR, DOWNLOAD_RATE_DESCRIPTOR,
				UPLOAD_RATE_DESCRIPTOR, CONGESTION_CONTROL_DESCRIPTOR,
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new DirectoryField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new BooleanField(false), false, false),
				RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR,
				DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
				LOG_ACTION_DESCRIPTOR, };
	}

	/**
	 * Creates a new <code>AftpDirUploadAction</code> instance.
	 */
	public AftpDirUploadAction() {
		super(strings[1]);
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
	 * @param localDirectory
	 *            the local directory.
	 */
	public void setLocalDirectory(String localDirectory) {
		Assert.notNull(localDirectory);
		this.localDirectory = localDirectory;
	}

	/**
	 * @param remoteDirectory
	 *            the remote directory.
	 */
	public void setRemoteDirectory(String remoteDirectory) {
		Assert.notNull(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	/**
	 * @param performChecksum
	 *            true if client should indicate to the server that checksum
	 *            calculations should be performed.
	 */
	public void setPerformChecksum(boolean performChecksum) {
		this.performChecksum = performChecksum;
	}

	/**
	 * Executes this action.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void execute() throws Exception {
		init();
		uploadDirectory();
		setResultMessage();
	}

	/**
	 * Performs any necessary initialization processes.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void init() throws Exception {
		initClient();
	}

	private void uploadDirectory() throws Exception {
		try {
			client.connect();
			client.setDir(remoteDirectory);
			client.addFileTransferListener(new EventConverter(domain, client));
			client.uploadDir(new File(localDirectory), retryLimit,
					performChecksum, null);
		} finally {
			cleanup();
		}
	}

	private void setResultMessage() {
		resultMessage = String.format(strings[0], localDirectory);
	}

	// First stage of decoding the obfuscated string constants.
	private static char[] decodeChars(String str) {
		char[] arr = str.toCharArray();
		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 0x44);
		}
		return arr;
	}

	// Second stage: XORs each character with a repeating five-value key.
	private static String decodeString(char[] arr) {
		int xor;
		for (int lim = arr.length, i = 0; lim > i; i ++) {
			switch (i % 5) {
			case 0:
				xor = 0x7b;
				break;
			case 1:
				xor = 0x6a;
				break;
			case 2:
				xor = 0x48;
				break;
			case 3:
				xor = 0x1f;
				break;
			default:
				xor = 0x44;
				break;
			}
			arr[i] = (char) (arr[i] ^ xor);
		}
		return new String(arr).intern();
	}

	private static class EventConverter
			extends FileTransferListenerAdapter
	{
		private final EventContext domain;
		private final FileTransfer client;

		private EventConverter(EventContext domain,
				FileTransfer client)
		{
			this.domain = domain;
			this.client = client;
		}

		public void upload(FileTransferUploadEvent e) {
			new ExternalFileUploadEvent(domain, client.getHostname(),
					client.getPort(), e.getFilename(), e.getLocalPath(),
					e.getSize(), false).fire();
		}
	}
}
