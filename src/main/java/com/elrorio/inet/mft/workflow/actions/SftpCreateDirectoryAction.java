/*
 * Creates a directory path on an SFTP server as a workflow action. The connection settings come
 * from the shared descriptors of AbstractSftpAction, and this class adds only the remote
 * directory. execute initializes the inherited client, connects, creates the directory together
 * with any missing parents, and always runs cleanup before reporting the directory in the result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class SftpCreateDirectoryAction extends AbstractSftpAction {

    protected static final String DESCRIPTION = decode(prepare(""));

    // decoded string constants, looked up by index
    private static final String[] STRINGS = {
        decode(prepare("")),
        decode(prepare("")),
    };

    /**
     * The action's own remote directory entry sits between the host key and the adaptive
     * connection options, among the shared descriptors.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = {
        HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, 
            PRIVATE_KEY_FILE_DESCRIPTOR, PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR, HOST_KEY_DESCRIPTOR,
        new PropertyDescriptor(
            decode(prepare("")), 
            new StringField(), 
            true, 
            false
        ),
            USE_ADAPTIVE_CONNECTION_DESCRIPTOR, START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;

    public SftpCreateDirectoryAction() {
        super(STRINGS[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String value) {
        // An invalid value fails the assertion before assignment, so remoteDirectory keeps its
        // previous value.
        Assert.isValidString(value);
        this.remoteDirectory = value;
    }

    @Override
    protected void execute() throws Exception {
        init();
        createRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void createRemoteDirectory() throws Exception {
        try {
            client.connect();
            // Recursive creation makes any missing parent directories along the path as well.
            client.makeDirRecursive(remoteDirectory);
        } finally {
            // Runs even when connecting or creating fails, so the connection is released on every
            // path.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // The format template receives the directory path as its only argument.
        resultMessage = String.format(STRINGS[1], remoteDirectory);
    }

    // applies the length-dependent first-character mask before decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-byte repeating key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
