/*
 * Downloads a remote directory tree into a local directory over SFTP as a workflow action. execute
 * prepares the client, connects, points the client at the local target directory, applies the
 * transfer mode, and then calls downloadDir with the inherited retry and thread settings. cleanup
 * runs in a finally block, and the result message naming remoteDirectory is set only after the
 * download returns normally. The static block decodes the text constants that the constructor and
 * the descriptor list read.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class SftpDirDownloadAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Wrapped in a File in prepareOperation; it has no default, so it must be set before execute.
     */
    protected String localDirectory;

    protected String remoteDirectory;

    /**
     * Index 0 is the result message pattern and index 1 goes to the superclass constructor.
     */
    private static final String[] strings;

    static {
        String[] s = new String[2];
        DESCRIPTION = decodeChars(decodeString(""));
        s[0] = decodeChars(decodeString(""));
        s[1] = decodeChars(decodeString(""));
        strings = s;
        // Two descriptors are built here, a DirectoryField and a StringField, both with third
        // argument true. The rest are inherited connection, transfer, retry, thread and buffer
        // descriptors.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                HOST_KEY_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new DirectoryField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeChars(decodeString("")),
                        new StringField(),
                        true,
                        false),
                TRANSFER_MODE_DESCRIPTOR,
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                THREADS_DESCRIPTOR,
                UPLOAD_BUFFER_SIZE_DESCRIPTOR,
                DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public SftpDirDownloadAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // init must run before downloadDirectory so the client exists; an exception in the
        // download skips setResultMessage.
        init();
        downloadDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadDirectory() throws Exception {
        // cleanup in the finally block runs even when connect or the transfer throws.
        try {
            client.connect();
            prepareOperation();
            // The retry interval is divided by 1000 and truncated: 2500 becomes 2, and anything
            // below 1000 becomes 0.
            client.downloadDir(remoteDirectory, retryLimit, (int) (retryInterval / 1000), threads);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[0], remoteDirectory);
    }

    protected void prepareOperation() {
        // Runs after connect and before downloadDir, so the local target and transfer mode are in
        // place for the transfer.
        client.setLocalDir(new File(localDirectory));
        initTransferMode();
    }

    // Turns an encoded constant into characters, adjusting single-character values.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Applies the rotating XOR key to the characters and returns the interned result.
    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: index 8 gives 8 % 5 = 3, so key 10.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
