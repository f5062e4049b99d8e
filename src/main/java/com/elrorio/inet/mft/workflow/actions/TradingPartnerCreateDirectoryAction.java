/*
 * Creates a directory on a trading partner's remote server and reports its path. execute sets up
 * the client inherited from AbstractTradingPartnerAction, then connects, calls the client's
 * recursive directory method, and runs cleanup whether or not that succeeded. It then formats the
 * result message. The descriptor list puts the partner descriptor first, then the remote
 * directory, then the inherited debug, error and logging descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class TradingPartnerCreateDirectoryAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(
        decodeChars("")
    );

    protected static final PropertyDescriptor[] DESCRIPTORS = {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Set only through setRemoteDirectory, and passed unchanged to the client and to the result
     * message.
     */
    protected String remoteDirectory;

    public TradingPartnerCreateDirectoryAction() {
        super(stringTable[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        init();
        createRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        // The client must be initialized here, before createRemoteDirectory calls connect and uses
        // it.
        initClient();
    }

    protected void createRemoteDirectory() throws Exception {
        try {
            // connect sits inside the try block, so cleanup also runs when the connection attempt
            // fails.
            connect();
            client.makeDirRecursive(remoteDirectory);
        } finally {
            // Runs on both success and failure; any exception propagates after cleanup, and the
            // result message is then skipped.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(stringTable[1], remoteDirectory);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String str) {
        char ac[] = str.toCharArray();
        if (ac.length < 2)
            ac[0] ^= 'z';
        return ac;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char ac[]) {
        int l = ac.length;
        for (int i = 0; l > i; i++) {
            char c = ac[i];
            int key;
            // The key repeats every five characters by index; for example, index 9 uses the
            // default-branch key.
            switch (i % 5) {
            case 0:
                key = 't';
                break;

            case 1:
                key = ';';
                break;

            case 2:
                key = 'D';
                break;

            case 3:
                key = '\035';
                break;

            default:
                key = 'z';
                break;
            }
            ac[i] = (char)(c ^ key);
        }

        return new String(ac).intern();
    }
    /**
     * Index 0 is the action name given to the base constructor, and index 1 is the result template
     * filled with remoteDirectory.
     */
    private static final String[] stringTable = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
}
