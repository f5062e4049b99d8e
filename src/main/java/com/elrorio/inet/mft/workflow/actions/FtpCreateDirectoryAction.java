/*
 * Creates a directory on an FTP server as a workflow action. execute runs three steps in order:
 * initClient prepares the inherited client, createRemoteDirectory connects and calls
 * makeDirRecursive on remoteDirectory, and setResultMessage formats the outcome. The static
 * initializer builds the description, the superclass constructor argument, the message template
 * and the property descriptor list from XOR-encoded literals through prepare and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpCreateDirectoryAction extends AbstractFtpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String remoteDirectory;
    /**
     * Index 0 is the argument passed to the superclass constructor; index 1 is the result message
     * template, formatted with remoteDirectory.
     */
    private static final String[] decodedStrings;

    public FtpCreateDirectoryAction() {
        super(decodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // The check runs before the assignment, so the field keeps its old value if
        // Assert.isValidString throws.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // If init or createRemoteDirectory throws, setResultMessage is never reached, so
        // resultMessage is only written after a successful create.
        this.init();
        this.createRemoteDirectory();
        this.setResultMessage();
    }

    protected void init() throws Exception {
        this.initClient();
    }

    protected void createRemoteDirectory() throws Exception {
        try {
            this.connect();
            this.client.makeDirRecursive(this.remoteDirectory);
        } finally {
            this.cleanup();
        }

    }

    protected void setResultMessage() {
        this.resultMessage = String.format(decodedStrings[1], this.remoteDirectory);
    }

    static {


        DESCRIPTION = decode(prepare(""));
        decodedStrings = new String[]{
                decode(
                        prepare("")),
                decode(
                        prepare(""))
        };
        // Java initializes AbstractFtpAction before this class, so inherited descriptor constants
        // declared there are already set here; the single locally built StringField descriptor
        // sits between PASSIVE_MODE_DESCRIPTOR and DEBUG_FILE_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decode(
                prepare(
                        "")), new StringField(), true, false), DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XOR-decodes the characters in place with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position modulo 5, so characters 0, 5 and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance; because XOR with the same key
        // undoes itself, decoding the output again restores the input.
        return new String(chars).intern();
    }
}
