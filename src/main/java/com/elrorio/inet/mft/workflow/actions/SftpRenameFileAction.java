/*
 * Renames one file in a given SFTP directory. execute builds the client, then renameRemoteFile
 * connects, runs setDir on remoteDirectory and calls renameFile with the source and destination
 * names, running cleanup in a finally block; the result message naming both files is set only
 * after success. There is no queue or retry loop here, so a failure propagates straight after
 * cleanup.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class SftpRenameFileAction extends AbstractSftpAction {
    protected static final String DESCRIPTION;

    static {
        DESCRIPTION = decodeString(decodeChars(""));
    }

    /**
     * Settings in display order: the shared connection descriptors, three StringFields built here,
     * then the connection-mode and logging descriptors; there are no transfer-mode, retry, thread
     * or buffer entries because the rename sends no file data.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            HOST_KEY_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
            START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String remoteDirectory;
    protected String remoteFile;
    protected String destinationFile;

    public SftpRenameFileAction() {
        // decodedStrings is set in a static block that has run before any instance is built.
        super(decodedStrings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Each setter runs its value through Assert.isValidString before storing it.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        // init must build the client before the rename, and the result message is set only if the
        // rename returned without throwing.
        init();
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    private void renameRemoteFile() throws Exception {
        try {
            // Connects before prepareOperation, whose setDir needs an open session.
            client.connect();
            prepareOperation();
            // Both names are passed as given, after setDir(remoteDirectory) has run on the
            // session.
            client.renameFile(remoteFile, destinationFile);
        } finally {
            // Runs the inherited cleanup whether the rename succeeds or throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format receives two arguments, the source name first and the destination name
        // second.
        resultMessage = String.format(decodedStrings[0], remoteFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
    }


    private static final String[] decodedStrings;

    static {
        // [0] is the result-message format and [1] the value passed to the superclass constructor.
        String[] renameDirectoryStrings = new String[2];
        renameDirectoryStrings[0] = decodeString(decodeChars(""));
        renameDirectoryStrings[1] = decodeString(decodeChars(""));
        decodedStrings = renameDirectoryStrings;
    }

    // Prepares an obfuscated string literal for decoding.
    private static char[] decodeChars(String str) {
        // Copies the characters; a string shorter than two characters also has its first character
        // XORed before decodeString runs.
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 76;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // Works in place on the array it receives; the key cycles every five positions, so
        // position 8 takes the case 3 branch.
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            char cstr = result[i];
            int index = i;
            switch (i % 5) {
                case 0:
                    result[index] = (char) (cstr ^ 56);
                    break;
                case 1:
                    result[index] = (char) (cstr ^ 81);
                    break;
                case 2:
                    result[index] = (char) (cstr ^ 17);
                    break;
                case 3:
                    result[index] = (char) (cstr ^ 116);
                    break;
                default:
                    result[index] = (char) (cstr ^ 76);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return (new String(result)).intern();
    }
}
