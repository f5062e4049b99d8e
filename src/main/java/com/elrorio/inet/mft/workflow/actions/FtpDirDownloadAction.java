/*
 * Downloads a remote directory from an FTP server into a local directory as a workflow action.
 * execute calls init, downloadDirectory and setResultMessage in order. downloadDirectory connects,
 * lets prepareOperation point the client's local directory at localDirectory and apply the
 * transfer mode, then hands remoteDirectory together with the inherited retry limit, retry
 * interval and thread count, plus performChecksum, to client.downloadDir; cleanup runs in a
 * finally block. The static initializer decodes the description, the constructor argument, the
 * message template and the descriptor names.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class FtpDirDownloadAction extends AbstractFtpAction {
    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    protected String localDirectory;
    protected String remoteDirectory;
    /**
     * Passed straight to downloadDir; both the field and its descriptor default to false.
     */
    protected boolean performChecksum;
    /**
     * Index 0 is the superclass constructor argument and index 1 the result template formatted
     * with remoteDirectory.
     */
    private static final String[] decodedStrings;

    public FtpDirDownloadAction() {
        super(decodedStrings[0]);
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

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    @Override
    protected void execute() throws Exception {
        this.init();
        this.downloadDirectory();
        this.setResultMessage();
    }

    protected void init() throws Exception {
        this.initClient();
    }

    protected void downloadDirectory() throws Exception {
        try {
            this.connect();
            this.prepareOperation();
            // retryInterval is divided by 1000 in long arithmetic and then cast to int, so 2500
            // becomes 2 and any value below 1000 becomes 0.
            this.client.downloadDir(this.remoteDirectory, this.retryLimit, (int) (this.retryInterval / 1000L), this.performChecksum, this.threads);
        } finally {
            this.cleanup();
        }

    }

    protected void setResultMessage() {
        // Only reached after downloadDirectory returns without throwing.
        this.resultMessage = String.format(decodedStrings[1], this.remoteDirectory);
    }

    protected void prepareOperation() throws Exception {
        // new File throws NullPointerException when localDirectory is null, so that property must
        // be set before execute; the local directory is set before initTransferMode runs.
        this.client.setLocalDir(new File(this.localDirectory));
        this.initTransferMode();
    }

    static {

        DESCRIPTION = decode(prepare(""));
        decodedStrings = new String[]{
                decode(
                        prepare("")),
                decode(
                        prepare(""))
        };
        // Besides the shared FTP descriptors, this list adds a DirectoryField, a StringField, the
        // transfer mode, a BooleanField defaulting to false, and the retry limit, retry interval
        // and thread descriptors whose values downloadDirectory passes on.
        DESCRIPTORS = new PropertyDescriptor[]{HOSTNAME_DESCRIPTOR, PORT_DESCRIPTOR, TIMEOUT_DESCRIPTOR, USERNAME_DESCRIPTOR, PASSWORD_DESCRIPTOR, POSTLOGIN_COMMAND_DESCRIPTOR, PASSIVE_MODE_DESCRIPTOR, new PropertyDescriptor(decode(
                prepare(
                        "")), new DirectoryField(), true, false), new PropertyDescriptor(decode(
                prepare(
                        "")), new StringField(), true, false), TRANSFER_MODE_DESCRIPTOR, new PropertyDescriptor(decode(
                prepare(
                        "")), new BooleanField(false), false, false), RETRY_LIMIT_DESCRIPTOR, RETRY_INTERVAL_DESCRIPTOR, THREADS_DESCRIPTOR, DEBUG_FILE_DESCRIPTOR, TRIGGER_ERROR_MESSAGE_DESCRIPTOR, LOG_ACTION_DESCRIPTOR};
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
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
                    key = 76;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
