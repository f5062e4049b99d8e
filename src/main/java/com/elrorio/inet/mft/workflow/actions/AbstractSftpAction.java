/*
 * Builds an SFTP client for SSH-based actions and configures it from the inherited settings plus
 * SFTP-specific options. initClient first assembles the SftpConfiguration and SshParameters,
 * creates the client, then applies block sizes and debug logging to it. cleanup disconnects that
 * client and closes its debug stream, so initClient must have run first. initTransferMode maps the
 * configured transferMode onto the client's ASCII, binary or automatic mode. A private string
 * table supplies both the mode names compared there and the assertion messages used by the
 * buffer-size setters.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.PrintStream;

public abstract class AbstractSftpAction extends AbstractSshAction {

    //Descriptors
    protected static final PropertyDescriptor START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(false), false, true);
    protected static final PropertyDescriptor UPLOAD_BUFFER_SIZE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(4, 1, 512, 1), false, true);
    protected static final PropertyDescriptor DOWNLOAD_BUFFER_SIZE_DESCRIPTOR = new PropertyDescriptor(decodeString(decodeChars("")), decodeString(decodeChars("")), new IntegerField(4, 1, 512, 1), false, true);
    /**
     * Buffer sizes are configured in KiB and stored in bytes.
     */
    protected static final int SIZE_FACTOR = 1024;
    
    
    protected boolean startSubsystemReplyRequired;
    /**
     * Held in bytes; 0 means the setter was never called.
     */
    protected int uploadBufferSize;
    protected int downloadBufferSize;
    
    protected Sftp client;

    protected AbstractSftpAction(String name) {
        super(name);
    }

    public void setStartSubsystemReplyRequired(boolean startSubsystemReplyRequired) {
        this.startSubsystemReplyRequired = startSubsystemReplyRequired;
    }

    public void setUploadBufferSize(int uploadBufferSize) {
        // Rejects zero or negative counts before scaling, so a value of 4 is stored as 4096 bytes.
        Assert.greater(uploadBufferSize, 0L, messages[3]);
        this.uploadBufferSize = uploadBufferSize * SIZE_FACTOR;
    }

    public void setDownloadBufferSize(int downloadBufferSize) {
        // Uses the same check and KiB-to-bytes scaling as setUploadBufferSize.
        Assert.greater(downloadBufferSize, 0L, messages[4]);
        this.downloadBufferSize = downloadBufferSize * SIZE_FACTOR;
    }

    protected void initClient() throws Exception {
        SftpConfiguration configuration = createSftpConfiguration();
        SshParameters parameters = createSshParameters();
        client = new Sftp(parameters, configuration);
        // Buffer sizes and logging are applied only after the client exists, because both call
        // into it.
        initBufferSizes();
        initLogging();
    }

    protected void cleanup() {
        client.disconnect();
        cleanupLogging();
    }

    protected SftpConfiguration createSftpConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setUseAdaptiveConnection(useAdaptiveConnection);
        configuration.setStartSubsystemReplyNeeded(startSubsystemReplyRequired);
        return configuration;
    }

    protected SshParameters createSshParameters() throws Exception {
        SshParameters parameters = new SshParameters(hostname, port, username, StringTools.isValidString(password) ? password : "");
        setupPrivateKey(parameters);
        setupHostKey(parameters);
        parameters.setConnectionTimeout(timeout * TIMEOUT_FACTOR);
        return parameters;
    }

    protected void initBufferSizes() {
        // Skipping zero leaves the client's own block size in place when the setter was never
        // called.
        if (uploadBufferSize > 0) {
            client.setUploadBlockSize(uploadBufferSize);
        }
        if (downloadBufferSize > 0) {
            client.setDownloadBlockSize(downloadBufferSize);
        }
    }

    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected void cleanupLogging() {
        IOTools.close(client.getDebugStream());
    }

    protected void initTransferMode() {
		// Read once into a local so that every branch below sees the same value.
		boolean fallThroughEnabled = AbstractRemoteAction.fallThroughEnabled;
        // Checked in the order ASCII, binary, auto, and with fall-through off the first match
        // returns. A null transferMode matches nothing and leaves the client's mode unchanged.
        if (messages[2].equals(transferMode)) {
			client.setAscii();
			if (!fallThroughEnabled) return;
		}
		if (messages[1].equals(transferMode)) {
			client.setBinary();
			if (!fallThroughEnabled) return;
		}
		if (messages[0].equals(transferMode)) {
			client.setAuto(true);
		}
	}


/**
 * Indexes 0 to 2 are compared with transferMode in initTransferMode; indexes 3 and 4 are the
 * messages for the buffer-size assertions.
 */
private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

private static char[] decodeChars(String plain)
{
  char encrypted[] = plain.toCharArray();
  if (encrypted.length < 2)
    encrypted[0] = (char)(encrypted[0] ^ 119);
  return encrypted;
}

private static String decodeString(char encrypted[])
{
  char decrypted[] = new char[encrypted.length];
  for (int ei = 0, di = 0, i = 0, _len = encrypted.length; _len > i; i++)
  {
    ei = i;
    di = i % 5;
    switch (di)
    {
      case 0:
		decrypted[i] = (char)(encrypted[ei] ^ 14);
		break;
		
      case 1:
        decrypted[i] = (char)(encrypted[ei] ^ 74);
        break;

      case 2:
        decrypted[i] = (char)(encrypted[ei] ^ 19);
        break;

      case 3:
        decrypted[i] = (char)(encrypted[ei] ^ 123);
        break;

      default:
        decrypted[i] = (char)(encrypted[ei] ^ 119);
        break;
    }
  }
  return new String(decrypted).intern();
}
}
