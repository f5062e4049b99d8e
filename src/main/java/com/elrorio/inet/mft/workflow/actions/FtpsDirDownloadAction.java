/*
 * Downloads an entire remote directory over FTPS into a local directory as a workflow action. The
 * descriptor table combines the shared base descriptors with this action's three own properties.
 * execute runs three steps in order: init calls initClient, then downloadDirectory, then
 * setResultMessage. downloadDirectory connects, points the client at the local directory, applies
 * the transfer mode and calls downloadDir, and cleanup runs in a finally block. The result message
 * is set only when the download returns without throwing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * This action downloads the contents of a directory from a remote ftps server.
 */
public class FtpsDirDownloadAction extends AbstractFtpsAction {

    protected static final String
            DESCRIPTION = decode(chars(""));

    /**
     * Returned as-is by getPropertyDescriptors. Between the shared entries sit this action's three
     * properties: a directory field and a string field, both built with true, and a boolean field
     * defaulting to false.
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
     * Index 0 goes to the base constructor. Index 1 is the format pattern that setResultMessage
     * fills with remoteDirectory.
     */
    private static final String[] messages = {
            decode(chars("")),
            decode(chars(""))
    };

    protected String localDirectory;
    protected String remoteDirectory;
    protected boolean performChecksum;

    public FtpsDirDownloadAction() {
        super(messages[0]);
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
        downloadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadDirectory() throws Exception {
        try {
            connect();
            prepareOperation();
            // retryInterval is divided by 1000 and cast to int, which drops any remainder, so 2500
            // becomes 2 and anything under 1000 becomes 0.
            client.downloadDir(remoteDirectory, retryLimit, (int) (retryInterval / 1000), performChecksum, threads);
        } finally {
            // Runs whether connect, prepareOperation or the transfer throws. The exception still
            // propagates, so execute skips setResultMessage.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(messages[1], remoteDirectory);
    }

    /**
     * This relies on connect having run first, which downloadDirectory ensures. A null
     * localDirectory makes new File throw NullPointerException before the transfer mode is set.
     */
    protected void prepareOperation() throws Exception {
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
    }

    /**
     * Turns a literal into a fresh char array for decode. A one-character literal also has its
     * only character XORed with an extra constant first.
     */
    private static char[] chars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x42;
        }
        return cs;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(char[] cs) {
        // The passed array is changed in place, and the interned result lets equal constants share
        // one String instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 66;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
