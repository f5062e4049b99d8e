/*
 * Runs a workflow action that sends one local file to a remote directory over SCP and reports
 * which file was sent. execute calls init to prepare the inherited client, then uploadFile, then
 * setResultMessage. uploadFile splits the configured local path into its parent directory and file
 * name and wraps them in an UploadOperation. It runs that operation through Attemptable with the
 * retry settings and fires the uploaded event only when no exception escapes.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

public class ScpFileUploadAction extends AbstractScpAction {

    protected static final String  DESCRIPTION   = decodeString(decodeChars(""));
    /**
     * The base-class connection, retry, debug and logging descriptors, plus two of this action's
     * own: a file-typed property and a string-typed one.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            PRIVATE_KEY_FILE_DESCRIPTOR,
            PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
            HOST_KEY_DESCRIPTOR,
            new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Unlike the download action, index 1 goes to the base constructor and index 0 is the format
     * pattern for the result message.
     */
    private static final String[] strings = new String[]{ decodeString(decodeChars("")),  decodeString(decodeChars("")),};
    /**
     * A path string; uploadFile turns it into a parent directory and a name.
     */
    protected String  localFile;
    protected String  remoteDirectory;

    public ScpFileUploadAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        init();
        uploadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void uploadFile() throws Exception {
        try {
            File localFile = new File(this.localFile);
            // For a bare file name getParentFile returns null, and that null is what
            // UploadOperation passes to setLocalDir.
            File localDirectory = localFile.getParentFile();
            UploadOperation operation = new UploadOperation(client, remoteDirectory, localDirectory, localFile.getName());
            // The Void result is discarded; success is signalled only by the absence of an
            // exception.
            new Attemptable<>(operation, retryInterval, retryLimit + 1).call();
            fireExternalFileUploaded(localFile);
        } finally {
            // Runs even when every attempt fails, and the exception then skips both the upload
            // event and the result message.
            this.cleanup();
        }
    }

    protected void setResultMessage() {
        // Formats the path exactly as configured, not an absolute form as the download action
        // uses.
        resultMessage = String.format(strings[0], localFile);
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String param) {
        char[] array = param.toCharArray();
        // Arrays of two or more chars pass through unchanged; only a one-char array gets this
        // extra XOR on its first char.
        if (array.length < 2) {
            array[0] ^= 45;
        }
        return array;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] param) {
        // Modifies the caller's array in place before the interned string is built from it.
        char[] array = param;
        int n = param.length;
        for (int i = 0; n > i; i++) {
            array[i] ^= (i % 5 == 0 ? 44 : (i % 5 == 1 ? 53 : (i % 5 == 2 ? 92 : (i % 5 == 3 ? 43 : 45))));
        }
        return new String(array).intern();
    }

    /**
     * Holds fixed inputs so each retry uploads the same file name from the same directory.
     */
    public static class UploadOperation implements Callable<Void> {

        private final Scp client;
        private final String remoteDirectory;
        private final File localDirectory;
        private final String filename;

        public UploadOperation(Scp client, String remoteDirectory, File localDirectory, String filename) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.localDirectory = localDirectory;
            this.filename = filename;
        }

        public Void call() throws Exception {
            try {
                // The upload reads the file named filename from the directory given to
                // setLocalDir, so prepareOperation must come before it.
                client.connect();
                prepareOperation();
                client.upload(remoteDirectory, filename);
                // Callable<Void> has no value to return, so null is the only possible result.
                return null;
            } finally {
                cleanup();
            }
        }

        private void prepareOperation() {
            client.setLocalDir(localDirectory);
        }

        private void cleanup() {
            client.disconnect();
        }
    }
}
