/*
 * Creates a directory path on a remote server through the client and connection helpers inherited
 * from AbstractFtpsAction. execute runs init, which calls initClient; then createRemoteDirectory,
 * which connects and calls makeDirRecursive on remoteDirectory; then setResultMessage, which fills
 * a stored template with that directory. remoteDirectory must be set through setRemoteDirectory
 * before execute runs. cleanup sits in a finally block, so it runs on both the success and the
 * failure path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class FtpsCreateDirectoryAction extends AbstractFtpsAction {

    protected static final String DESCRIPTION;

    private static final String[] encodedStrings;

    static {
        // The description and both templates are built by XOR-decoding character arrays.
        // encodedStrings[0] goes to the superclass constructor, and encodedStrings[1] is a format
        // template that takes the directory as its single argument.
        DESCRIPTION = decodeString(decodeChars(""));
        encodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    /**
     * getPropertyDescriptors returns the entries in this order. All of them are shared connection
     * descriptors except one, a StringField descriptor whose name is decoded like the constants
     * above.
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

            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),

            DEBUG_FILE_DESCRIPTOR,

            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,

            LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;

    public FtpsCreateDirectoryAction() {
        super(encodedStrings[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public void setRemoteDirectory(String remoteDirectory) {
        // Validation happens only in this setter, so code that assigns the protected field
        // directly skips the check.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    /** {@inheritDoc} */
    @Override
    protected void execute() throws Exception {
        init();
        createRemoteDirectory();
        setResultMessage();
    }

    /**
     * <p>init.</p>
     *
     * @throws java.lang.Exception if any.
     */
    protected void init() throws Exception {
        initClient();
    }

    protected void createRemoteDirectory() throws Exception {
        try {
            connect();
            client.makeDirRecursive(remoteDirectory);
        } finally {
            // This runs whether connect or makeDirRecursive returns normally or throws.
            cleanup();
        }
    }

    /**
     * <p>setResultMessage.</p>
     */
    protected void setResultMessage() {
        // If remoteDirectory was never set, String.format renders it as "null".
        resultMessage = String.format(encodedStrings[1], remoteDirectory);
    }

    /**
     * A one-character input is XORed with '\\' here, before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String encoded) {
        final char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\\';
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys, chosen by its index mod 5; for example, index
     * 7 gives 7 % 5 = 2, which uses 'i'. The result is interned, so equal decoded strings share
     * one instance.
     */
    private static String decodeString(final char[] chars) {
        for (int x = 0, l = chars.length; x < l; x++) {
            final char key;
            switch (x % 5) {
                case 0: key = '_'; break;
                case 1: key = 'J'; break;
                case 2: key = 'i'; break;
                case 3: key = '\177'; break;
                default: key = '\\';
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }

}
