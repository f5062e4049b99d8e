/*
 * Downloads one remote file over SFTP into a local path as a workflow action, with retries.
 * execute() calls init() to set up the client, then downloadFile(), which deletes any existing
 * local file, runs a DownloadOperation through an Attemptable with the configured interval and
 * retry limit, reports the downloaded file and runs cleanup() on every path. setResultMessage()
 * then formats the result with the remote path. Each DownloadOperation.call() connects, points the
 * client's local directory at the target's parent, applies the transfer mode, downloads and
 * disconnects. A retry after a partial transfer finds a non-empty local file and tries to resume
 * from its length.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Attemptable;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Workflow action which can be used to download a file from sftp server.
 */
public class SftpFileDownloadAction extends AbstractSftpAction {

    /**
     * Resolved once at class load through decodeString/decodeChars below, and returned by
     * getDescription().
     */
    protected static final String DESCRIPTION = decodeString(decodeChars(""));

    /**
     * Filled in the static block below; getPropertyDescriptors() returns this same array on every
     * call.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    private static final String[] messages = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Remote path to fetch; passed unchanged to DownloadOperation and formatted into the result
     * message.
     */
    protected String remoteFile;
    /**
     * Local target path; its parent becomes the client's local directory and its name the local
     * file name.
     */
    protected String localFile;

    static {
        // The shared SFTP descriptors from the superclass surround two properties specific to this
        // action, one built on a StringField and one on a FileField.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                HOST_KEY_DESCRIPTOR,
                new PropertyDescriptor(decodeString(decodeChars("")), new StringField(), true, false),
                new PropertyDescriptor(decodeString(decodeChars("")), new FileField(), true, false),
                TRANSFER_MODE_DESCRIPTOR,
                RETRY_LIMIT_DESCRIPTOR,
                RETRY_INTERVAL_DESCRIPTOR,
                UPLOAD_BUFFER_SIZE_DESCRIPTOR,
                DOWNLOAD_BUFFER_SIZE_DESCRIPTOR,
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR,
        };
    }

    public SftpFileDownloadAction() {
        super(messages[1]);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @SuppressWarnings("unused")
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    @SuppressWarnings("unused")
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * Downloads specified remote file to local file location specified in properties.
     *
     * @throws Exception if error happened during file download
     */
    @Override
    protected void execute() throws Exception {
        // Order matters: init() prepares the client before downloadFile() uses it, and
        // setResultMessage() runs only if the download did not throw, so a failed download leaves
        // resultMessage unchanged.
        init();
        downloadFile();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void downloadFile() throws Exception {
        try {
            File file = new File(localFile);
            // Deleting first makes the first attempt start from an empty file, so shouldResume()
            // is false then; a later attempt sees whatever bytes a failed one wrote. The result of
            // delete() is ignored, so a missing file is not an error.
            file.delete();
            DownloadOperation callable = new DownloadOperation(client, remoteFile, file, transferMode);
            // Passes retryLimit + 1 as the count, e.g. 3 for a retry limit of 2.
            new Attemptable<>(callable, retryInterval, retryLimit + 1).call();
            // Reached only when the Attemptable call returns without throwing.
            fireExternalFileDownloaded(file);
        } finally {
            // Runs whether or not the download succeeded, after the operation's own disconnect.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // messages[0] is a format string taking the remote path as its one argument.
        resultMessage = String.format(messages[0], remoteFile);
    }


    /**
     * Downloads single file from remote host via SFTP.
     */
    public static class DownloadOperation implements Callable<Void> {

        /**
         * Shared with the enclosing action; each call() connects and disconnects it, so the
         * operation can be called repeatedly.
         */
        private final Sftp client;
        private final String remoteFile;
        private final File localFile;
        private final String transferMode;

        /**
         * Matched against transferMode in initTransferMode(): index 0 selects ASCII, 2 binary, 1
         * automatic.
         */
        private static final String[] modes = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        public DownloadOperation(Sftp client, String remoteFile, File localFile, String transferMode) {
            this.client = client;
            this.remoteFile = remoteFile;
            this.localFile = localFile;
            this.transferMode = transferMode;
        }

        /**
         * Downloads single file from remote host via SFTP.
         *
         * @return null
         * @throws Exception if some error happened during download
         */
        @Override
        public Void call() throws Exception {
            try {
                // Connects on every call, since cleanup() disconnects after each one, failed ones
                // included.
                client.connect();
                prepareOperation();
                downloadFile();
                return null;
            } finally {
                cleanup();
            }
        }

        private void prepareOperation() {
            // The client works with a local directory plus a bare file name, so the path is split
            // here and in downloadFile().
            client.setLocalDir(localFile.getParentFile());
            initTransferMode();
        }

        private void downloadFile() throws Exception {
            // Unless fallThroughEnabled is set, a resume attempt ends the method; otherwise the
            // full download below runs as well.
            if (shouldResume()) {
                tryResume();
                if (!fallThroughEnabled) return;
            }

            client.download(localFile.getName(), remoteFile);
        }

        private void cleanup() {
            client.disconnect();
        }

        private void initTransferMode() {
            // A transferMode matching none of the names calls no setter, leaving the client's mode
            // as it was.
            if (modes[0].equals(transferMode)) {
                client.setAscii();
                if (!fallThroughEnabled) return;
            }
            if (modes[2].equals(transferMode)) {
                client.setBinary();
                if (!fallThroughEnabled) return;
            }
            if (modes[1].equals(transferMode)) {
                client.setAuto(true);
            }
        }

        private boolean shouldResume() {
            // Example: an earlier attempt that wrote 4096 bytes before failing gives length 4096,
            // so this attempt resumes; a missing file reports 0.
            return localFile.length() > 0;
        }

        private void tryResume() throws Exception {
            try {
                // Uses the local length as offset; any exception from the resume falls back to a
                // full download of the same file.
                client.resumeDownload(remoteFile, localFile.length());
            } catch (Exception e) {
                client.download(localFile.getName(), remoteFile);
            }
        }

        /**
         * Applies an extra XOR only to single-character input before decodeString runs.
         */
        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length < 2) chars[0] = (char) (chars[0] ^ 106);
            return chars;
        }

        private static String decodeString(char[] chars) {
            // XORs each character with one of five values picked by its index mod 5, then interns
            // the result.
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 77 : i % 5 == 1 ? 85 : i % 5 == 2 ? 94 : i % 5 == 3 ? 105 : 106));
            }
            return new String(chars).intern();
        }
    }


    /**
     * Same scheme as the nested class's helper, with its own XOR value.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 59);
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Same index-mod-5 XOR as the nested helper, with a different set of five values.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 76 : i % 5 == 1 ? 72 : i % 5 == 2 ? 108 : i % 5 == 3 ? 123 : 59));
        }
        return new String(chars).intern();
    }

}
