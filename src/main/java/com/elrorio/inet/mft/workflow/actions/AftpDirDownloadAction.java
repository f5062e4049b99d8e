package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Workflow action which enables user to download files from a remote
 * directory.
 *
 */
public class AftpDirDownloadAction extends AbstractAftpAction {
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
						new DirectoryField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new StringField(), true, false),
				new PropertyDescriptor(decodeString(decodeChars("")),
						new BooleanField(false), false, false),
				RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR,
				DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
				LOG_ACTION_DESCRIPTOR, };
	}

	/**
	 * Creates a new <code>AftpDirDownloadAction</code> instance.
	 */
	public AftpDirDownloadAction() {
		super(strings[1]);
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * 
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
	 *            true if client should indicate to server that checksum
	 *            calculations should be performed, false otherwise.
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
		downloadDirectory();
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

	/**
	 * Downloads a directory.
	 * @throws Exception
	 *             if an error occurs during operation.
	 */
	protected void downloadDirectory() throws Exception {
		try {
			client.connect();
			client.setLocalDir(new File(localDirectory));
			client.addFileTransferListener(
					new EventConverter(domain, client));
			client.downloadDir(remoteDirectory, retryLimit, performChecksum);
		} finally {
			cleanup();
		}
	}

	/**
	 * Constructs result message string.
	 */
	protected void setResultMessage() {
		resultMessage = String.format(strings[0], remoteDirectory);
	}

	// First stage of decoding the obfuscated string constants.
	private static char[] decodeChars(String str) {
		char[] arr = str.toCharArray();
		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 0x77);
		}
		return arr;
	}

	// Second stage: XORs each character with a repeating five-value key.
	private static String decodeString(char[] arr) {
		int xor;
		for (int lim = arr.length, i = 0; lim > i; i ++) {
			switch (i % 5) {
			case 0:
				xor = 0x4d;
				break;
			case 1:
				xor = 0x71;
				break;
			case 2:
				xor = 0x35;
				break;
			case 3:
				xor = 0x04;
				break;
			default:
				xor = 0x77;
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

		public void download(FileTransferDownloadEvent e) {
			new ExternalFileDownloadEvent(domain, client.getHostname(),
					client.getPort(), e.getFilename(), e.getLocalPath(),
					e.getSize(), false).fire();
		}
	}
}
