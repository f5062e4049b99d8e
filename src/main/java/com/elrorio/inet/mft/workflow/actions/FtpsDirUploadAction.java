/*
 * Uploads a local directory tree to a remote FTPS directory as a workflow action. execute calls
 * init, which calls initClient, then uploadDirectory, then setResultMessage. uploadDirectory
 * connects, changes the client to remoteDirectory, applies the transfer mode and calls uploadDir
 * with the retry, checksum and thread settings. cleanup runs in a finally block. The result
 * message names the local directory and is only set after a successful upload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class FtpsDirUploadAction extends AbstractFtpsAction {

    protected static final String
            DESCRIPTION =
            decode(chars(""));

    /**
     * Returned as-is by getPropertyDescriptors. Alongside the shared descriptors it adds a
     * directory field and a string field, both built with true, and a boolean field defaulting to
     * false.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            CERTIFICATE_FILE_DESCRIPTOR,
            CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
            HOST_CERTIFICATE_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            POSTLOGIN_COMMAND_DESCRIPTOR,
            PASSIVE_MODE_DESCRIPTOR,
            CONNECTION_TYPE_DESCRIPTOR,
            new PropertyDescriptor(decode(chars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decode(chars("")), new StringField(), true, false),
            TRANSFER_MODE_DESCRIPTOR,
            new PropertyDescriptor(decode(chars("")), new BooleanField(false), false, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            THREADS_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * The order is the reverse of the download action. Index 1 goes to the base constructor, and
     * index 0 is the pattern formatted with localDirectory in setResultMessage.
     */
    private static final String[] messages = {
            decode(chars("")),
            decode(chars(""))
    };

    protected String localDirectory;
    protected String remoteDirectory;
    protected boolean performChecksum;

    public FtpsDirUploadAction() {
        super(messages[1]);

    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(final String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRemoteDirectory(final String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setPerformChecksum(final boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }


    protected void uploadDirectory() throws Exception {
        try {
            connect();
            prepareOperation();
            // The retry interval is passed in whole thousands, truncated, so 1999 becomes 1. The
            // fifth argument is passed as null.
            client.uploadDir(new File(localDirectory), retryLimit, (int) (retryInterval / 1000), performChecksum, null, threads);
        } finally {
            // Disconnects even when the upload fails. The exception then propagates past execute,
            // so no result message is set.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(messages[0], localDirectory);
    }

    /**
     * This must follow connect, as uploadDirectory orders it, because the remote directory is set
     * on the connected client.
     */
    protected void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
        initTransferMode();
    }

    /**
     * Copies the literal into a char array. A single-character literal is XORed once with an extra
     * constant before decode.
     */
    private static char[] chars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x67;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // Each character is XORed with the key chosen by its index mod 5, so index 7 uses the
        // third key, 42. The input array is overwritten in place.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 103;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
