/*
 * Deletes a directory on a trading partner's remote server. execute() runs three steps in order:
 * init() builds the inherited client, deleteRemoteDirectory() connects and asks the client to
 * delete remoteDirectory, and setResultMessage() formats a message that names the directory.
 * Cleanup sits in a finally block, so the connection is released even when connecting or deleting
 * throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

public class TradingPartnerDeleteDirectoryAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(decodeChars("")); //$NON-NLS-1$
    /**
     * Every instance shares this one static array, and getPropertyDescriptors returns it without
     * copying.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        PARTNER_DESCRIPTOR,
        new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false), //$NON-NLS-1$
        new PropertyDescriptor(decodeString(decodeChars("")), new BooleanField(true), false, false), //$NON-NLS-1$
        PASSIVE_MODE_DESCRIPTOR,
        DEBUG_FILE_DESCRIPTOR,
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
        LOG_ACTION_DESCRIPTOR
    };

    protected String remoteDirectory;
    /**
     * Passed unchanged to client.deleteDir. It is false unless setRecursive is called.
     */
    protected boolean recursive;

    public TradingPartnerDeleteDirectoryAction() {
        super(decodeString(decodeChars("")));  //$NON-NLS-1$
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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    protected void execute() throws Exception {
        // The client must exist before deleteRemoteDirectory uses it. The result message is set
        // only if the deletion returned without throwing.
        init();
        deleteRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void deleteRemoteDirectory() throws Exception {
        try {
            // connect() is inside the try, so cleanup() also runs when the connection attempt
            // itself fails.
            connect();
            client.deleteDir(remoteDirectory, recursive);
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        // remoteDirectory is the only format argument, so the message names exactly the configured
        // path.
        resultMessage = String.format(decodeString(decodeChars("")), remoteDirectory); //$NON-NLS-1$
    }

    /**
     * Converts the input to a mutable array for decodeString to rewrite in place. An input shorter
     * than two chars has its first char XORed once with the same value that decodeString uses at
     * index positions 4, 9 and so on.
     */
    private static char[] decodeChars(String input) {
        char[] buffer = input.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 74;
        }
        return buffer;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5. For example, index
     * 7 gives 7 % 5 = 2 and uses the case-2 value, while index 0 takes the default branch. The
     * result is interned, so equal texts share one String instance.
     */
    private static String decodeString(char[] buffer) {
        for (int i = 0, n = buffer.length; i < n; i++) {
            char c;
            switch (i % 5) {
                case 1:
                    c = 45;
                    break;
                case 2:
                    c = 25;
                    break;
                case 3:
                    c = 79;
                    break;
                case 4:
                    c = 74;
                    break;
                default:
                    c = 95;
            }
            buffer[i] ^= c;
        }

        return new String(buffer).intern();
    }

}
