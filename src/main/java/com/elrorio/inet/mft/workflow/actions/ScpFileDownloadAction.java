/*
 * Runs a workflow action that fetches one remote file over SCP into a local directory and reports
 * where it landed. execute calls init, which prepares the inherited client, then downloadFile,
 * then setResultMessage, and this order matters because each step reads state the one before it
 * sets. downloadFile splits remoteFile into a directory and a name and wraps them in a
 * DownloadOperation. It runs that operation through Attemptable with the retry settings and stores
 * the returned File, which the result message later reads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.util.concurrent.Callable;

public class ScpFileDownloadAction extends AbstractScpAction {

    protected static final String  DESCRIPTION   = decodeString(decodeChars(""));
    /**
     * The base-class connection, retry, debug and logging descriptors, plus two of this action's
     * own: a directory-typed property and a string-typed one.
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
            new PropertyDescriptor(decodeString(decodeChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
            RETRY_LIMIT_DESCRIPTOR,
            RETRY_INTERVAL_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Index 0 is passed to the base constructor; index 1 is a format pattern filled with the
     * downloaded file's absolute path.
     */
    private static final String[] strings = new String[]{ decodeString(decodeChars("")),  decodeString(decodeChars("")),};
    /**
     * Split by getRemoteDirectory and getRemoteFileName into the two arguments of the download.
     */
    protected String remoteFile;
    protected String localDirectory;
    /**
     * Set only after a successful download; setResultMessage reads it.
     */
    protected File file;

    public ScpFileDownloadAction() {
        super(strings[0]);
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

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    @Override
    protected void execute() throws Exception {
        // The client passed to DownloadOperation is the one initClient prepares, so this must run
        // first.
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            String remoteDirectory = getRemoteDirectory();
            String remoteFilename = getRemoteFileName();
            DownloadOperation operation = new DownloadOperation(client, remoteDirectory, remoteFilename, new File(localDirectory));
            // Each attempt runs DownloadOperation.call, which opens and closes its own connection,
            // so a failed attempt leaves no session for the next.
            file = new Attemptable<>(operation, retryInterval, retryLimit + 1).call();
            fireExternalFileDownloaded(file);
        } finally {
            // Runs whether the download succeeds or every attempt fails; on failure the exception
            // still reaches execute, so setResultMessage is skipped.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], file.getAbsolutePath());
    }

    protected String getRemoteDirectory() {
        // When the separator is found, returns everything before its last occurrence; otherwise
        // the directory is an empty string.
        return remoteFile.indexOf("") != -1 ? remoteFile.substring(0, remoteFile.lastIndexOf("")) : "";
    }

    protected String getRemoteFileName() {
        // Takes the text from the last separator match onward, or the whole path when there is no
        // match.
        return remoteFile.indexOf("") != -1 ? remoteFile.substring(remoteFile.lastIndexOf("")) : remoteFile;
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String param) {
        char[] array = param.toCharArray();
        // Arrays of two or more chars pass through unchanged; only a one-char array gets this
        // extra XOR on its first char.
        if (array.length < 2) {
            array[0] ^= 93;
        }
        return array;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] param) {
        // Changes the given array in place, then builds the string; intern makes equal constants
        // share one instance.
        char[] array = param;
        int n = param.length;
        for (int i = 0; n > i; i++) {
            array[i] ^= (i % 5 == 0 ? 71 : (i % 5 == 1 ? 43 : (i % 5 == 2 ? 2 : (i % 5 == 3 ? 49 : 93))));
        }
        return new String(array).intern();
    }

    /**
     * Carries one download's inputs so the retry wrapper can call it repeatedly with the same
     * arguments.
     */
    public static class DownloadOperation implements Callable<File> {

        private final Scp client;
        private final String remoteDirectory;
        private final String remoteFilename;
        private final File localDirectory;

        public DownloadOperation(Scp client, String remoteDirectory, String remoteFilename, File localDirectory) {
            this.client = client;
            this.remoteDirectory = remoteDirectory;
            this.remoteFilename = remoteFilename;
            this.localDirectory = localDirectory;
        }

        public File call() throws Exception {
            try {
                // The local directory is set after connecting, and disconnect in finally runs even
                // when connect or download throws.
                client.connect();
                prepareOperation();
                return client.download(remoteDirectory, remoteFilename);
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
